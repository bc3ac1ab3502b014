/*
 * Holds the next_url link of a paged reply; Gson maps next_url onto nextUrl.
 */
package br.com.draririx.bo.instagram;

import com.google.gson.annotations.SerializedName;

public class Pagination {

    @SerializedName("next_url")
    private String nextUrl;

    public String getNextUrl() {
        return nextUrl;
    }

}
