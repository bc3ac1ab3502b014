/*
 * Holds one Advertising_ value, reachable only through a plain getter and setter with no checks.
 */
package br.com.draririx.bo;

public class Advertising {

    private Advertising_ advertising;

    public Advertising_ getAdvertising() {
        return advertising;
    }

    public void setAdvertising(Advertising_ advertising) {
        this.advertising = advertising;
    }
}
