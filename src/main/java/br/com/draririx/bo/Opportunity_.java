/*
 * Read-only opportunity at a place: placeid, placename, tittle, description, photo URL, distance
 * and a recommended flag. The distance is a string, so no arithmetic happens on it here, and the
 * primitive flag reads false when missing.
 */
package br.com.draririx.bo;

public class Opportunity_ {

    private int placeid;
    private String placename;
    private String tittle;
    private String description;
    private String photoUrl;
    private String distance;
    private boolean recommended;

    public int getPlaceid() {
        return placeid;
    }

    public String getPlacename() {
        return placename;
    }

    public String getTittle() {
        return tittle;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDistance() {
        return distance;
    }

    public boolean getRecommended() {
        return recommended;
    }

}
