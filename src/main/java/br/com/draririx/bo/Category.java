/*
 * A category carrying only its name, read-only.
 */
package br.com.draririx.bo;

public class Category {

    private String name;

    public String getName() {
        return name;
    }

}
