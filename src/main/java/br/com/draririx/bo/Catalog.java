/*
 * Holds a catalog name and its list of ItensCatalog entries, both marked with Gson's Expose so
 * they are kept when Gson handles only exposed fields.
 */
package br.com.draririx.bo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Catalog {

    @Expose
    private String name;
    @Expose
    private List<ItensCatalog> itensCatalog = new ArrayList<ItensCatalog>();

    public Catalog(){

    }

    public List<ItensCatalog> getItensCatalog() {
        return itensCatalog;
    }

    public void setItensCatalog(List<ItensCatalog> itensCatalog) {
        this.itensCatalog = itensCatalog;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
