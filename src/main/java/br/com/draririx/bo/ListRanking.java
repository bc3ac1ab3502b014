/*
 * Wraps the ranking's UserRanking list under the users field.
 */
package br.com.draririx.bo;

import java.util.List;

public class ListRanking {

    private List<UserRanking> users;

    public List<UserRanking> getUsers() {
        return users;
    }

}
