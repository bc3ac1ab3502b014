/*
 * One group of photos; Photos holds an array of these, and each holds the Photo items.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class PhotoGroup implements FoursquareEntity {

  private static final long serialVersionUID = 1757447226640307380L;

  private Photo[] items;

  public Photo[] getItems() {
    return items;
  }
}
