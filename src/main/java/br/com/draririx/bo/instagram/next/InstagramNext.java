/*
 * A following page of Instagram media: only the list of items, with no pagination.
 */
package br.com.draririx.bo.instagram.next;

import java.util.List;

public class InstagramNext {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

}
