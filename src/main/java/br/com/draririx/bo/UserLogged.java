/*
 * Pairs an access token with the user's Profile. The token has no setter, and the profile is set
 * through setPerfil, whose name differs from getProfile.
 */
package br.com.draririx.bo;

public class UserLogged {

    private String access_token;
    private Profile profile;

    public String getAccess_token() {
        return access_token;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setPerfil(Profile profile) {
        this.profile = profile;
    }

}
