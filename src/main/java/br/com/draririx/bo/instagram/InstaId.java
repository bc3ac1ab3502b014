/*
 * Reply listing Instagram ids, kept as a list under data.
 */
package br.com.draririx.bo.instagram;

import java.util.List;

public class InstaId {

    private List<InstaIdDatum> data;

    public List<InstaIdDatum> getData() {
        return data;
    }

}
