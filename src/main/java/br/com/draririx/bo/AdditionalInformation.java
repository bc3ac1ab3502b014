/*
 * Plain holder for a profile's occupation, bio, sexual preference and marital status as strings;
 * each stays null until set.
 */
package br.com.draririx.bo;

public class AdditionalInformation {

    private String occupation;
    private String bio;
    private String sexualPreference;
    private String maritalStatus;

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getSexualPreference() {
        return sexualPreference;
    }

    public void setSexualPreference(String sexualPreference) {
        this.sexualPreference = sexualPreference;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

}
