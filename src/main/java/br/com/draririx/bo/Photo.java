/*
 * Read-only record of one photo: its creation date as text and the URLs of its full, medium and
 * small sizes. No method sets the fields.
 */
package br.com.draririx.bo;

public class Photo {

    private String creationDate;
    private String photoUrl;
    private String mediumPhotoUrl;
    private String smallPhotoUrl;

    public String getCreationDate() {
        return creationDate;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getMediumPhotoUrl() {
        return mediumPhotoUrl;
    }

    public String getSmallPhotoUrl() {
        return smallPhotoUrl;
    }

}
