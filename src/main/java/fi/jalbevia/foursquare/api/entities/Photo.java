/*
 * Read-only photo reference made of a prefix, a suffix and a boxed width that may be null;
 * CompactUser rebuilds JSON from prefix and suffix.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Photo implements FoursquareEntity {

  private static final long serialVersionUID = -6641038454071667700L;

  private String prefix;
  private String suffix;
  private Integer width;

  public String getPrefix() {
    return prefix;
  }

  public String getSuffix() {
    return suffix;
  }

  public Integer getWidth() {
    return width;
  }
}
