/*
 * Editable user profile. Most fields have getters and setters, while id, age and facebookUser are
 * read-only. Marital status is stored as raw text and translated on read into a MaritialStatus id:
 * getMaritalStatus() gives the display form and getMaritalStatus(true) the edit form. The profile
 * also carries the user's feed items as an array.
 */
package br.com.draririx.bo;

import br.com.draririx.helper.Enum.MaritialStatus;

import java.util.ArrayList;

public class Profile {

    private int id;
    private String name;
    private String email;
    private String dateOfBirth;
    private String gender;
    private String photoUrl;
    private String bio;
    private String occupation;
    private String sexualPreference;
    /**
     * Raw text as received or set. The getters below map it to an enum id, so the setter's input
     * and the getter's output differ in form.
     */
    private String maritalStatus;
    /**
     * Declared as ArrayList rather than List, so callers of the setter must pass that concrete
     * type.
     */
    private ArrayList<String> photos;
    private int age;
    private boolean facebookUser;
    /**
     * A plain array that the setter replaces as a whole.
     */
    private FeedItem[] feedItens;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getSexualPreference() {
        return sexualPreference;
    }

    public void setSexualPreference(String sexualPreference) {
        this.sexualPreference = sexualPreference;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public int getAge() {
        return age;
    }

    public boolean getFacebookUser() {
        return facebookUser;
    }

    public FeedItem[] getFeedItens() {
        return feedItens;
    }

    public void setFeedItens(FeedItem[] feedItens) {
        this.feedItens = feedItens;
    }

    /**
     * Display form: delegates with edit=false, so an unknown or missing status gives null.
     */
    public String getMaritalStatus() {
        return getMaritalStatus(false);
    }

    /**
     * Compares the stored text, ignoring case, with each constant's toString(). IN_A_RELATIONSHIP
     * or SINGLE give that constant's getId(). Otherwise edit=true gives NONE.getId(), so the edit
     * form never gets null, while edit=false gives null. Example: a stored null with edit=true
     * returns NONE.getId().
     */
    public String getMaritalStatus(boolean edit) {
        if (MaritialStatus.IN_A_RELATIONSHIP.toString().equalsIgnoreCase(maritalStatus))
            return MaritialStatus.IN_A_RELATIONSHIP.getId();
        else if (MaritialStatus.SINGLE.toString().equalsIgnoreCase(maritalStatus))
            return MaritialStatus.SINGLE.getId();
        else if (edit)
            return MaritialStatus.NONE.getId();
        return null;
    }

}
