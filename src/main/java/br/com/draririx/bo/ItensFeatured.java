/*
 * Read-only featured entry with tittle, description, icon URL, background, link URL and a map
 * flag. The map flag is primitive, so it is false when missing, and background is kept as a raw
 * string.
 */
package br.com.draririx.bo;

public class ItensFeatured {

    private String tittle;
    private String description;
    private String iconUrl;
    private String background;
    private String linkUrl;
    private boolean map;

    public String getTittle() {
        return tittle;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBackground() {
        return background;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isMap() {
        return map;
    }

}
