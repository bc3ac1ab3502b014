/*
 * Carries only the Facebook access token, set by the login screen.
 */
package br.com.draririx.bo;

public class FacebookInfo {

    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

}
