/*
 * An image URL. StandardResolution reuses this shape by extending the class.
 */
package br.com.draririx.bo.instagram;

public class LowResolution {

    private String url;

    public String getUrl() {
        return url;
    }

}
