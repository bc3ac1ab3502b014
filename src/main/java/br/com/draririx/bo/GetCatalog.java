/*
 * Wraps one Catalog, read-only.
 */
package br.com.draririx.bo;

public class GetCatalog {

    private Catalog catalog;

    public Catalog getCatalog() {
        return catalog;
    }

}
