/*
 * Wraps a single boxed count, used here for a venue's likes.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Count implements FoursquareEntity {

  private static final long serialVersionUID = 6098291453734325458L;

  private Long count;

  public Long getCount() {
    return count;
  }
}
