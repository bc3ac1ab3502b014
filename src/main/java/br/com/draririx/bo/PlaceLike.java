/*
 * Read-only summary of a liked place: id, name, photo, category, number of likes and a join date
 * kept as text. No method assigns the fields, so they keep Java defaults unless filled from
 * outside.
 */
package br.com.draririx.bo;

public class PlaceLike {

    private int id;
    private String name;
    private String photoUrl;
    private Category category;
    private int likesCount;
    private String joinDate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Category getCategory() {
        return category;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getJoinDate() {
        return joinDate;
    }

}
