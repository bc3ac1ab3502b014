/*
 * Holds a list of SubcategoryPreference entries that starts empty, so the getter returns a usable
 * list until a setter replaces it.
 */
package br.com.draririx.bo;

import java.util.ArrayList;
import java.util.List;

public class PreferencesItens {

    private List<SubcategoryPreference> subcategoryPreference = new ArrayList<SubcategoryPreference>();

    public List<SubcategoryPreference> getSubcategoryPreference() {
        return subcategoryPreference;
    }

    public void setSubcategoryPreference(List<SubcategoryPreference> subcategoryPreference) {
        this.subcategoryPreference = subcategoryPreference;
    }

}
