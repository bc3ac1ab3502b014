/*
 * Holds a list of PlaceLike entries. SerializedName binds the field to the "places" key for Gson,
 * and the list starts empty.
 */
package br.com.draririx.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MyLikes {

    @SerializedName("places")
    private List<PlaceLike> places = new ArrayList<PlaceLike>();

    public List<PlaceLike> getPlaces() {
        return places;
    }

    public void setPlaces(List<PlaceLike> places) {
        this.places = places;
    }

}
