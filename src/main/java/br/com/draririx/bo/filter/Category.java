/*
 * A filter category with a boxed id, a name and its subcategories.
 */
package br.com.draririx.bo.filter;

import java.util.List;

public class Category {

    private Integer id;
    private String name;
    private List<SubCategory> subCategories;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    /**
     * Returns only the name, so anything that prints the object shows the name. With a null name
     * this returns null.
     */
    @Override
    public String toString() {
        return name;
    }

}
