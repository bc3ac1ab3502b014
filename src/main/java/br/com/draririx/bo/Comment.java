/*
 * A comment on a feed item: id, text, creation date as a string, and author. It is Serializable
 * like Creator, so it can travel inside a serialized FeedItem. The id has no setter and stays null
 * unless filled by reflection.
 */
package br.com.draririx.bo;

import java.io.Serializable;

public class Comment implements Serializable {

    private Integer id;
    private String text;
    private String creationDate;
    private Creator creator;

    public Integer getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public Creator getCreator() {
        return creator;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

}
