/*
 * A page of Instagram media: the items under data, plus the pagination link to the next page.
 */
package br.com.draririx.bo.instagram;

import java.util.List;

public class Instagram {

    private Pagination pagination;
    private List<Datum> data;

    public Pagination getPagination() {
        return pagination;
    }

    public List<Datum> getData() {
        return data;
    }

}
