/*
 * Account data for a user: name, email, password, gender, birth date as text, and Facebook link
 * details. password, facebookUser and facebookInfo are write-only here, with setters but no
 * getters.
 */
package br.com.draririx.bo;

public class UserInfo {

    private String name;
    private String email;
    private String password;
    private String gender;
    /**
     * Kept as a String; no date format is checked here.
     */
    private String dateOfBirth;
    private boolean facebookUser;
    private FacebookInfo facebookInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setFacebookUser(boolean facebookUser) {
        this.facebookUser = facebookUser;
    }

    public void setFacebookInfo(FacebookInfo facebookInfo) {
        this.facebookInfo = facebookInfo;
    }

}
