/*
 * Serializable wrapper around one UserPreference. The field is marked with Gson's Expose, so it is
 * kept when Gson serializes only exposed fields.
 */
package br.com.draririx.bo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PreferencesUser implements Serializable{
    private static final long serialVersionUID = 1L;

    @Expose
    private UserPreference userPreference;

    public UserPreference getUserPreference() {
        return userPreference;
    }

    public void setUserPreference(UserPreference userPreference) {
        this.userPreference = userPreference;
    }

}
