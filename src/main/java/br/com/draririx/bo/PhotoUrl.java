/*
 * Holds a single photo URL; nothing in the class assigns it.
 */
package br.com.draririx.bo;

public class PhotoUrl {

    private String photoUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }

}
