/*
 * Read-only ranking entry: a user's name, photo URL and number of likes, with no method assigning
 * them.
 */
package br.com.draririx.bo;

public class UserRanking {

    private String name;
    private String photoUrl;
    private int likesCount;

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getLikesCount() {
        return likesCount;
    }

}
