/*
 * Holds a place's phone as one dialable string; nothing here assigns it.
 */
package br.com.draririx.bo;

public class PlacePhone {

    private String dialNumber;

    public String getDialNumber() {
        return dialNumber;
    }

}
