/*
 * Read-only venue menu holding only a mobile URL string, which may be null.
 */
package fi.jalbevia.foursquare.api.entities.venue;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Menu implements FoursquareEntity {

  private static final long serialVersionUID = -2361936622346419101L;

  private String mobileUrl;

  public String getMobileUrl() {
    return mobileUrl;
  }
}
