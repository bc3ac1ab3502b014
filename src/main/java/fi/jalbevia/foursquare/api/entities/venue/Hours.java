/*
 * Holds a venue's opening-hours data as a serializable FoursquareEntity: a status text, an open
 * flag and an array of Timeframe entries, read through getters only.
 */
package fi.jalbevia.foursquare.api.entities.venue;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Hours implements FoursquareEntity {
  
  private static final long serialVersionUID = 2767020224759128634L;

  public String getStatus() {
    return status;
  }

  private String status;
  private Boolean isOpen;
  private Timeframe timeframes[];
  public Boolean getIsOpen() {
    return isOpen;
  }
  public Timeframe[] getTimeframes() {
    return timeframes;
  }
}
