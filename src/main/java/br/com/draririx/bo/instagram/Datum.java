/*
 * One Instagram media item: creation time, type, link, image URLs, owner and caption.
 */
package br.com.draririx.bo.instagram;

import com.google.gson.annotations.SerializedName;

public class Datum {

    /**
     * Gson fills this from the JSON key created_time. The value stays text and is not parsed into
     * a date.
     */
    @SerializedName("created_time")
    private String createdTime;
    private String type;
    private String link;
    private Images images;
    private User user;
    private Caption caption;

    public String getCreatedTime() {
        return createdTime;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public Images getImages() {
        return images;
    }

    public User getUser() {
        return user;
    }

    public Caption getCaption() {
        return caption;
    }

}
