/*
 * Holds one opening-hours timeframe of a venue as a serializable FoursquareEntity: a days text, an
 * includes-today flag and two string arrays of open and segment entries. Hours keeps these in an
 * array.
 */
package fi.jalbevia.foursquare.api.entities.venue;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Timeframe implements FoursquareEntity {

  private static final long serialVersionUID = 1030343929266284079L;

  public String getDays() {
    return days;
  }

  public String[] getOpen() {
    return open;
  }

  public Boolean getIncludesToday() {
    return includesToday;
  }

  public String[] getSegments() {
    return segments;
  }

  private String days;
  private Boolean includesToday;
  private String[] open;
  private String[] segments;


}
