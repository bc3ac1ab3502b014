/*
 * A filter subcategory with a boxed id and a name.
 */
package br.com.draririx.bo.filter;

public class SubCategory {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns only the name, or null if it was never set.
     */
    @Override
    public String toString() {
        return name;
    }

}
