/*
 * Search filters: sexual preference and marital status as strings, plus an age range from beginAge
 * to endAge. The ages are primitives, so an unset range reads 0 to 0.
 */
package br.com.draririx.bo;

public class Filters {

    private String sexualPreference;
    private String maritalStatus;
    private int beginAge;
    private int endAge;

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

    public int getBeginAge() {
        return beginAge;
    }

    public void setBeginAge(int beginAge) {
        this.beginAge = beginAge;
    }

    public int getEndAge() {
        return endAge;
    }

    public void setEndAge(int endAge) {
        this.endAge = endAge;
    }

}
