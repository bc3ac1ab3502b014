/*
 * One timeline entry: ids, type strings, text, photo, place, creation date and author. It also
 * holds counters for likes, comments, and agree and disagree votes, plus the user's own like and
 * agreement. Only those counters and the user's own state have setters, so they are the only parts
 * code here can change after creation. Everything else is filled by reflection. It is
 * Serializable, and its Creator and Comment parts are too.
 */
package br.com.draririx.bo;

import java.io.Serializable;
import java.util.List;

public class FeedItem implements Serializable {

    /**
     * Boxed, so it reads null when absent, unlike the primitive placeId, which reads 0.
     */
    private Integer id;
    private String feedType;
    private String type;
    private String text;
    private String photoUrl;
    private int placeId;
    private String placeName;
    private String creationDate;
    private Creator creator;
    private int likesCount;
    private boolean likedByUser;
    private int commentsCount;
    /**
     * May be null when not supplied; nothing here substitutes an empty list.
     */
    private List<Comment> comments;
    private int agreeCount;
    private int disagreeCount;
    /**
     * A string rather than a flag, and null when unset.
     */
    private String userAgreementType;

    public Integer getId() {
        return id;
    }

    public String getFeedType() {
        return feedType;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public Creator getCreator() {
        return creator;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * The getter is named with get rather than is, which tools following JavaBeans naming treat
     * differently for booleans.
     */
    public boolean getLikedByUser() {
        return likedByUser;
    }

    public void setLikedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public void setAgreeCount(int agreeCount) {
        this.agreeCount = agreeCount;
    }

    public int getDisagreeCount() {
        return disagreeCount;
    }

    public void setDisagreeCount(int disagreeCount) {
        this.disagreeCount = disagreeCount;
    }

    public String getUserAgreementType() {
        return userAgreementType;
    }

    public void setUserAgreementType(String userAgreementType) {
        this.userAgreementType = userAgreementType;
    }

}
