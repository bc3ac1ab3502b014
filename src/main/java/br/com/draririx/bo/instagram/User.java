/*
 * Owner of an Instagram item, reduced to the username.
 */
package br.com.draririx.bo.instagram;

public class User {

    private String username;

    public String getUsername() {
        return username;
    }

}
