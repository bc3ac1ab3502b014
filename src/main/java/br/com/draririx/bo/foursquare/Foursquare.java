/*
 * Top level of a Foursquare reply, holding only its response part.
 */
package br.com.draririx.bo.foursquare;

public class Foursquare {

    private Response response;

    public Response getResponse() {
        return response;
    }

}
