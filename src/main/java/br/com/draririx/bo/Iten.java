/*
 * Read-only entry with tittle, description, photo URL and link strings, each null when absent.
 */
package br.com.draririx.bo;

public class Iten {

    private String tittle;
    private String description;
    private String photoUrl;
    private String link;

    public String getTittle() {
        return tittle;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getLink() {
        return link;
    }

}
