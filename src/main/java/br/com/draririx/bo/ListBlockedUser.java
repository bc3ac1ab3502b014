/*
 * Wraps the list of BlockedUser entries, null when absent.
 */
package br.com.draririx.bo;

import java.util.List;

public class ListBlockedUser {

    private List<BlockedUser> blockedUsers;

    public List<BlockedUser> getBlockedUsers() {
        return blockedUsers;
    }

}
