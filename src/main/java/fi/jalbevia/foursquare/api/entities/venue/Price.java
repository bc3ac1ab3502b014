/*
 * Holds a venue's price data as a serializable FoursquareEntity: a numeric tier and a message,
 * read through getters only.
 */
package fi.jalbevia.foursquare.api.entities.venue;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Price implements FoursquareEntity {

  private static final long serialVersionUID = -2989680497387372698L;

  public Integer getTier() {
    return tier;
  }

  public String getMessage() {
    return message;
  }

  private Integer tier;
  private String message;
}
