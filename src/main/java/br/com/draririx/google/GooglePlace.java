/*
 * A place as the Google Places details call returns it, filled by Gson from the result object.
 * GooglePlacesAPI in the same package downloads the icon and photos afterwards. The
 * package-private fields icon, photos, photoIcon and photoFiles are the ones that code reads and
 * writes directly.
 */
package br.com.draririx.google;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/* O lugar como os detalhes do Google Places o dão, com o ícone e as fotos baixados. */
public class GooglePlace {

    @SerializedName("formatted_phone_number")
    private String formattedPhoneNumber;
    private Geometry geometry;
    private double rating;
    @SerializedName("place_id")
    private String googleID;
    private String website;
    String icon;
    /**
     * These lists are initialised so they stay empty, not null, when the JSON lacks the key; Gson
     * can use the default constructor here.
     */
    private List<Review> reviews = new ArrayList<>();
    List<Photo> photos = new ArrayList<>();
    /**
     * transient keeps Gson from reading or writing the downloaded bytes. They are filled only
     * after parsing.
     */
    transient ByteArrayOutputStream photoIcon;
    transient List<ByteArrayOutputStream> photoFiles = new ArrayList<>();

    static class Geometry {
        Location location;
    }

    static class Location {
        double lat;
        double lng;
    }

    static class Photo {
        @SerializedName("photo_reference")
        String reference;
    }

    public String getFormattedPhoneNumber() {
        return formattedPhoneNumber;
    }

    /**
     * Assumes geometry and its location were present in the JSON; otherwise this throws
     * NullPointerException.
     */
    public double getLatitude() {
        return geometry.location.lat;
    }

    public double getLongitude() {
        return geometry.location.lng;
    }

    public double getRating() {
        return rating;
    }

    public String getGoogleID() {
        return googleID;
    }

    public String getWebsite() {
        return website;
    }

    public ByteArrayOutputStream getPhotoIcon() {
        return photoIcon;
    }

    public Iterable<Review> getReviews() {
        return reviews;
    }

    /**
     * Returns the downloaded photo bytes, not the references parsed from the JSON. A photo whose
     * download failed is simply absent.
     */
    public Iterable<ByteArrayOutputStream> getPhotos() {
        return photoFiles;
    }
}
