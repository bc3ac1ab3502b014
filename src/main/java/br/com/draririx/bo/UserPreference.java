/*
 * User settings held as eight boolean switches: one for joining places automatically and seven for
 * which notifications to receive. Each switch has a get-prefixed getter and a setter, and all
 * start as false. The class is Serializable, so an instance can be stored or passed as a whole.
 */
package br.com.draririx.bo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or renaming a field changes it, and copies serialized before the change then fail with
 * InvalidClassException.
 */
public class UserPreference implements Serializable {

    /**
     * The only switch not about notifications.
     */
    private boolean automaticallyParticipate;
    /**
     * From here down, every field is a notification switch, read and written only through its
     * paired getter and setter.
     */
    private boolean notifyMyFriends;
    private boolean notifyNewMessage;
    private boolean notifyNewLike;
    private boolean notifyNewComment;
    private boolean notifyFriendsActivity;
    private boolean notifyPlacesRecommended;
    private boolean notifyOpportunity;

    public boolean getAutomaticallyParticipate() {
        return automaticallyParticipate;
    }

    public void setAutomaticallyParticipate(boolean automaticallyParticipate) {
        this.automaticallyParticipate = automaticallyParticipate;
    }

    public boolean getNotifyMyFriends() {
        return notifyMyFriends;
    }

    public void setNotifyMyFriends(boolean notifyMyFriends) {
        this.notifyMyFriends = notifyMyFriends;
    }

    public boolean getNotifyNewMessage() {
        return notifyNewMessage;
    }

    public void setNotifyNewMessage(boolean notifyNewMessage) {
        this.notifyNewMessage = notifyNewMessage;
    }

    public boolean getNotifyNewLike() {
        return notifyNewLike;
    }

    public void setNotifyNewLike(boolean notifyNewLike) {
        this.notifyNewLike = notifyNewLike;
    }

    public boolean getNotifyNewComment() {
        return notifyNewComment;
    }

    public void setNotifyNewComment(boolean notifyNewComment) {
        this.notifyNewComment = notifyNewComment;
    }

    public boolean getNotifyFriendsActivity() {
        return notifyFriendsActivity;
    }

    public void setNotifyFriendsActivity(boolean notifyFriendsActivity) {
        this.notifyFriendsActivity = notifyFriendsActivity;
    }

    public boolean getNotifyPlacesRecommended() {
        return notifyPlacesRecommended;
    }

    public void setNotifyPlacesRecommended(boolean notifyPlacesRecommended) {
        this.notifyPlacesRecommended = notifyPlacesRecommended;
    }

    public boolean getNotifyOpportunity() {
        return notifyOpportunity;
    }

    public void setNotifyOpportunity(boolean notifyOpportunity) {
        this.notifyOpportunity = notifyOpportunity;
    }

}
