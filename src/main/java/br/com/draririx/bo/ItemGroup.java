/*
 * A group heading with a name and a description, read-only.
 */
package br.com.draririx.bo;

public class ItemGroup {

    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

}
