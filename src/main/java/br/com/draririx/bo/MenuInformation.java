/*
 * Holds the list of participating places and two unread counts, one for notifications and one for
 * message notifications.
 */
package br.com.draririx.bo;

import java.util.ArrayList;
import java.util.List;

public class MenuInformation {

    /**
     * Starts as an empty list, so callers can iterate it without a null check unless the setter is
     * given null.
     */
    private List<ParticipatingPlace> participatingPlaces = new ArrayList<ParticipatingPlace>();
    /**
     * Both counts are boxed Integers that stay null when never set, so unboxing them into int
     * throws a NullPointerException.
     */
    private Integer unreadNotificationCount;
    private Integer unreadMessageNotificationCount;

    public List<ParticipatingPlace> getParticipatingPlaces() {
        return participatingPlaces;
    }

    public void setParticipatingPlaces(List<ParticipatingPlace> participatingPlaces) {
        this.participatingPlaces = participatingPlaces;
    }

    public Integer getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    public void setUnreadNotificationCount(Integer unreadNotificationCount) {
        this.unreadNotificationCount = unreadNotificationCount;
    }

    public Integer getUnreadMessageNotificationCount() {
        return unreadMessageNotificationCount;
    }

    public void setUnreadMessageNotificationCount(Integer unreadMessageNotificationCount) {
        this.unreadMessageNotificationCount = unreadMessageNotificationCount;
    }

}
