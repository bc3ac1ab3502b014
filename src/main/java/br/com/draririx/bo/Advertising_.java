/*
 * Read-only pair of an ad's photo URL and link URL, with no setters.
 */
package br.com.draririx.bo;

public class Advertising_ {

    private String photoUrl;
    private String linkUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

}
