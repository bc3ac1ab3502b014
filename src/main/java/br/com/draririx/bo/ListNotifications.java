/*
 * Wraps the list of Notification entries, null when absent.
 */
package br.com.draririx.bo;

import java.util.List;

public class ListNotifications {

    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }

}
