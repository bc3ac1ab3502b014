/*
 * The two image sizes of an Instagram item.
 */
package br.com.draririx.bo.instagram;

import com.google.gson.annotations.SerializedName;

public class Images {

    /**
     * SerializedName maps the snake_case JSON keys onto these camelCase fields. Without it, Gson
     * would look for keys spelled like the fields and leave these null.
     */
    @SerializedName("low_resolution")
    private LowResolution lowResolution;
    @SerializedName("standard_resolution")
    private StandardResolution standardResolution;

    public LowResolution getLowResolution() {
        return lowResolution;
    }

    public StandardResolution getStandardResolution() {
        return standardResolution;
    }

}
