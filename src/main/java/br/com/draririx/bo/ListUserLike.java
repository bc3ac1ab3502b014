/*
 * Wraps the UserLike list under the users field.
 */
package br.com.draririx.bo;

import java.util.List;

public class ListUserLike {

    private List<UserLike> users;

    public List<UserLike> getUsers() {
        return users;
    }

}
