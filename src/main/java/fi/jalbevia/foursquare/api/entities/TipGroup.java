/*
 * One group of tips; Tips holds an array of these, each with CompleteTip items.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class TipGroup implements FoursquareEntity {

  private static final long serialVersionUID = -4581949958458513434L;

  private CompleteTip[] items;

  public CompleteTip[] getItems() {
    return items;
  }
}
