/*
 * Carries only a subcategory id, which is write-only.
 */
package br.com.draririx.bo.location;

public class SubCategory {

    private int id;

    public void setId(int id) {
        this.id = id;
    }

}
