/*
 * Immutable pair of a category number and the timeline JSON kept for it, both fixed in the
 * constructor.
 */
package br.com.draririx.bo;

public class CacheTimeline {

    private int category;
    private String json;

    public CacheTimeline(int category, String json) {
        this.category = category;
        this.json = json;
    }

    public int getCategory() {
        return category;
    }

    public String getJson() {
        return json;
    }

}
