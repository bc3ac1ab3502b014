/*
 * A venue reduced to its opening hours, typed with the library's Hours class.
 */
package br.com.draririx.bo.foursquare;

import fi.jalbevia.foursquare.api.entities.venue.Hours;

public class Venue {

    private Hours hours;

    public Hours getHours() {
        return hours;
    }

}
