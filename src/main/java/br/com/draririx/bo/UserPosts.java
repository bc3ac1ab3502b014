/*
 * Wrapper carrying one Profile, readable through getProfile().
 */
package br.com.draririx.bo;

public class UserPosts {

    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

}
