/*
 * Wraps one SuggestedPlace_ under the name suggestedPlace; it can only be set.
 */
package br.com.draririx.bo.location;

public class SuggestedPlace {

    private SuggestedPlace_ suggestedPlace;

    public void setSuggestedPlace(SuggestedPlace_ suggestedPlace) {
        this.suggestedPlace = suggestedPlace;
    }

}
