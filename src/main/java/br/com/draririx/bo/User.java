/*
 * Wrapper that carries one UserInfo under the name user; it can only be set.
 */
package br.com.draririx.bo;

public class User {

    private UserInfo user;

    public void setUser(UserInfo user) {
        this.user = user;
    }

}
