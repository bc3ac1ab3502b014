/*
 * Wrapper that only carries a single Place, reached through getPlace().
 */
package br.com.draririx.bo;

public class PlaceDetails {

    private Place place;

    public Place getPlace() {
        return place;
    }

}
