/*
 * Container for a venue's specials: an array of CompleteSpecial items, possibly null.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class SpecialGroup implements FoursquareEntity {

  private static final long serialVersionUID = -3905442817271928330L;

  private CompleteSpecial[] items;

  public CompleteSpecial[] getItems() {
    return items;
  }
}
