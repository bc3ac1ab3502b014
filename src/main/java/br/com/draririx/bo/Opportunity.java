/*
 * Holds a list of Opportunity_ entries. The list starts empty, so the getter returns a non-null
 * list until the setter replaces it.
 */
package br.com.draririx.bo;

import java.util.ArrayList;
import java.util.List;

public class Opportunity {

    private List<Opportunity_> opportunity = new ArrayList<Opportunity_>();

    public List<Opportunity_> getOpportunity() {
        return opportunity;
    }

    public void setOpportunity(List<Opportunity_> opportunity) {
        this.opportunity = opportunity;
    }
}
