/*
 * Read-only view of another user's profile, with one writable flag for whether the viewer has
 * blocked that user. Marital status is stored as raw text and is translated on read into an id
 * taken from MaritialStatus.
 */
package br.com.draririx.bo;

import br.com.draririx.helper.Enum.MaritialStatus;

import java.util.List;

public class PerfilUser {

    private int id;
    private String name;
    private String photoUrl;
    private String bio;
    private String occupation;
    private String maritalStatus;
    private int age;
    private List<String> photos;
    /**
     * This is the only field with a setter, so the block state can be changed on the object
     * itself.
     */
    private boolean blockedByUser;
    private boolean facebookUser;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getBio() {
        return bio;
    }

    public String getOccupation() {
        return occupation;
    }

    public int getAge() {
        return age;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public boolean getBlockedByUser() {
        return blockedByUser;
    }

    public void setBlockedByUser(boolean blockedByUser) {
        this.blockedByUser = blockedByUser;
    }

    public boolean getFacebookUser() {
        return facebookUser;
    }

    /**
     * Compares the stored text, ignoring case, with each constant's toString(). IN_A_RELATIONSHIP
     * or SINGLE give that constant's getId(). Anything else, null included, gives null. For
     * example, a stored "single" returns SINGLE.getId().
     */
    public String getMaritalStatus() {
        if (MaritialStatus.IN_A_RELATIONSHIP.toString().equalsIgnoreCase(maritalStatus))
            return MaritialStatus.IN_A_RELATIONSHIP.getId();
        else if (MaritialStatus.SINGLE.toString().equalsIgnoreCase(maritalStatus))
            return MaritialStatus.SINGLE.getId();
        return null;
    }

}
