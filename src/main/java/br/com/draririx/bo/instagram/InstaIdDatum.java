/*
 * One entry holding only an id string.
 */
package br.com.draririx.bo.instagram;

public class InstaIdDatum {

    private String id;

    public String getId() {
        return id;
    }

}
