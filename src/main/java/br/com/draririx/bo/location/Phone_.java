/*
 * A phone stored as two write-only strings, ddd and number.
 */
package br.com.draririx.bo.location;

public class Phone_ {

    private String ddd;
    private String number;

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
