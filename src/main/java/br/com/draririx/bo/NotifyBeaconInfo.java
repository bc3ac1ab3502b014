/*
 * Read-only beacon notice with tittle, description and photo URL. It is Serializable, so it can be
 * placed in an Intent or Bundle extra.
 */
package br.com.draririx.bo;

import java.io.Serializable;

public class NotifyBeaconInfo implements Serializable {

    private String tittle;
    private String description;
    private String photoUrl;

    public String getTittle() {
        return tittle;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

}
