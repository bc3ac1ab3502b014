/*
 * Read-only holder of a place's numeric id and name; no method here assigns either field.
 */
package br.com.draririx.bo;

public class ParticipatingPlace {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
