/*
 * Wrapper around the list of filter categories, returned as is by getCategories().
 */
package br.com.draririx.bo.filter;

import java.util.List;

public class Categories {

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

}
