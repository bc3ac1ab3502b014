/*
 * Wraps a single AdditionalInformation value behind a plain getter and setter, so it can sit as
 * one nested field of a parent object.
 */
package br.com.draririx.bo;

public class AddInformation {

    private AdditionalInformation additionalInformation;

    public AdditionalInformation getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(AdditionalInformation additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

}
