/*
 * Flat, read-only record of a venue taken from Foursquare. It holds the id, name and address, ddd
 * and phone as separate strings, and the site URL, photo URL and an int price. The price defaults
 * to 0 when never set.
 */
package br.com.draririx.bo;

public class PlacesFoursquareOut {

    private String foursquareId;
    private String name;
    private String address;
    private String ddd;
    private String phone;
    private String siteUrl;
    private String photoUrl;
    private int price;

    public String getFoursquareId() {
        return foursquareId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDdd() {
        return ddd;
    }

    public String getPhone() {
        return phone;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getPrice() {
        return price;
    }

}
