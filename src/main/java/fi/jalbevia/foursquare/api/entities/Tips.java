/*
 * Top level of a venue's tips: an array of TipGroup, each with its own CompleteTip items.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Tips implements FoursquareEntity {

  private static final long serialVersionUID = 8316339447584313563L;

  private TipGroup[] groups;

  public TipGroup[] getGroups() {
    return groups;
  }
}
