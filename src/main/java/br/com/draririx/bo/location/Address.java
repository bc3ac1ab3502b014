/*
 * A location: street and number as text, plus latitude and longitude. The number can be set but
 * not read back here.
 */
package br.com.draririx.bo.location;

public class Address {

    private String street;
    private String number;
    /**
     * Primitive doubles, so unset coordinates read as 0.0 rather than null and cannot be told
     * apart from a real zero.
     */
    private double latitude;
    private double longitude;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

}
