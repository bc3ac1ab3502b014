/*
 * A post being composed: its text, a photo URL and whether the photo is public. publicPhoto has a
 * setter but no getter, so it is only written here.
 */
package br.com.draririx.bo;

public class Post {

    private String text;
    private boolean publicPhoto;
    private String photoUrl;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPublicPhoto(boolean publicPhoto) {
        this.publicPhoto = publicPhoto;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

}
