/*
 * Models one participant's profile and adds display logic over the raw fields. Marital status
 * becomes a text label, a missing sexual preference falls back to SINGLE, and Facebook photo URLs
 * are rewritten to a 400-pixel size over https. The static order method sorts a list by likes,
 * highest first, in place. The other members are plain accessors.
 */
package br.com.draririx.bo;

import br.com.draririx.helper.Enum.MaritialStatus;
import br.com.draririx.helper.Enum.SexualPreference;
import br.com.draririx.helper.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Participant {

    private int id;
    private String name;
    private int likesCount;
    private String occupation;
    private String bio;
    private int age;
    private String maritalStatus;
    private boolean likedByUser;
    private boolean facebookFriend;
    private boolean blockedByUser;
    private boolean facebookUser;
    private String sexualPreference;
    private String[] photos;
    private String photoUrl;
    private int rank;
    private String gender;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Same as getMaritalStatus(false): an unknown or missing status yields null rather than a
     * placeholder label.
     */
    public String getMaritalStatus() {
        return getMaritalStatus(false);

    }
    /**
     * Compares the raw status to the enum names case-insensitively, so "single" and "SINGLE" give
     * the same label. With edit true, any other value, including null, gets the "Não informar"
     * label, so that call never returns null.
     */
    public String getMaritalStatus(boolean edit) {
        if (MaritialStatus.IN_A_RELATIONSHIP.toString().equalsIgnoreCase(maritalStatus))
            return "Em um relacionamento";
        else if (MaritialStatus.SINGLE.toString().equalsIgnoreCase(maritalStatus))
            return "Solteiro(a)";
        else if (edit)
            return "Não informar";
        return null;

    }

    /**
     * Returns the stored value untouched, for callers that need the raw status instead of a label.
     */
    public String getMaritalStatusOriginal() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public boolean getLikedByUser() {
        return likedByUser;
    }

    public void setLikedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public boolean getFacebookFriend() {
        return facebookFriend;
    }

    public void setFacebookFriend(boolean facebookFriend) {
        this.facebookFriend = facebookFriend;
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

    public void setFacebookUser(boolean facebookUser) {
        this.facebookUser = facebookUser;
    }

    /**
     * A null or empty stored value reads back as SINGLE's name, while the field itself keeps its
     * original value.
     */
    public String getSexualPreference() {
        if (Utils.StringIsNullOrEmpty(sexualPreference))
            return SexualPreference.SINGLE.toString();
        return sexualPreference;
    }

    public void setSexualPreference(String sexualPreference) {
        this.sexualPreference = sexualPreference;
    }

    public String[] getPhotos() {
        return photos;
    }

    public void setPhotos(String[] photos) {
        this.photos = photos;
    }

    /**
     * Rewrites the stored photoUrl field in place, so the changes persist and later calls and
     * toString see the rewritten URL.
     */
    public String getPhotoUrl() {
        // Starts empty, so any exception in the block returns an empty string. For example, a null
        // photoUrl always fails at a contains call.
        String photoUrlResult = "";
        try {
            if(this.facebookUser && !this.photoUrl.contains("height=400&type=normal&width=400")
                    && !this.photoUrl.contains("height") && !this.photoUrl.contains("width"))
                this.photoUrl = this.photoUrl.concat("?height=400&type=normal&width=400");
            if(this.facebookUser || this.photoUrl.contains("facebook")){

                if(this.photoUrl.contains("height=160"))
                    this.photoUrl = this.photoUrl.replace("height=160", "height=400");

                if(this.photoUrl.contains("width=160"))
                    this.photoUrl = this.photoUrl.replace("width=160", "width=400");

                this.photoUrl = this.photoUrl.replace("http://","https://");
            }
            photoUrlResult = photoUrl;
        }catch (Exception e){
        }

        return photoUrlResult;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Sorts the given list in place and returns that same instance. The list must be non-null and
     * mutable. Collections.sort is stable, so participants with equal likes keep their earlier
     * order.
     */
    public static List<Participant> order(List<Participant> listParticipant) {
        Collections.sort(listParticipant, new Comparator<Participant>() {
            @Override
            public int compare(Participant lhs, Participant rhs) {
                // Comparing rhs before lhs gives descending order. Integer.compare avoids the
                // overflow that subtracting extreme counts could cause.
                return Integer.compare(rhs.likesCount, lhs.likesCount);

            }
        });

        return listParticipant;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so maritalStatus is the stored value, not a label, and photoUrl
        // reflects only the rewrites getPhotoUrl has already done.
        return "Participant [id=" + id + ", name=" + name + ", likesCount=" + likesCount + ", occupation=" + occupation
                + ", bio=" + bio + ", age=" + age + ", maritalStatus=" + maritalStatus + ", likedByUser=" + likedByUser
                + ", facebookFriend=" + facebookFriend + ", blockedByUser=" + blockedByUser + ", facebookUser="
                + facebookUser + ", sexualPreference=" + sexualPreference + ", photos=" + Arrays.toString(photos)
                + ", photoUrl=" + photoUrl + ", rank=" + rank + ", gender=" + gender + "]";
    }

}
