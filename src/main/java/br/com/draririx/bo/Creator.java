/*
 * Short user summary with id, name, photo URL and Facebook flag, which BlockedUser and FromTo
 * extend unchanged. It is Serializable so it can travel inside Comment and FeedItem. The
 * facebookUser flag has a setter but nothing here reads it back.
 */
package br.com.draririx.bo;

import java.io.Serializable;

public class Creator implements Serializable {

    private Integer id;
    private String name;
    private String photoUrl;
    private boolean facebookUser;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setFacebookUser(boolean facebookUser) {
        this.facebookUser = facebookUser;
    }

}
