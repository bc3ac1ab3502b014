/*
 * Wraps the list of Places entries, null when absent.
 */
package br.com.draririx.bo;

import java.util.List;

public class ListPlaces {

    private List<Places> places;

    public List<Places> getPlaces() {
        return places;
    }

}
