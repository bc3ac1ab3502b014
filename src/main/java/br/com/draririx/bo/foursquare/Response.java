/*
 * The response part of a Foursquare reply, holding only the venue.
 */
package br.com.draririx.bo.foursquare;

public class Response {

    private Venue venue;

    public Venue getVenue() {
        return venue;
    }

}
