/*
 * Top level of a venue's photos: an array of PhotoGroup, each with its own Photo items.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Photos implements FoursquareEntity {

  private static final long serialVersionUID = -1429812317617962146L;

  private PhotoGroup[] groups;

  public PhotoGroup[] getGroups() {
    return groups;
  }
}
