/*
 * Venue category with an id and a name. Both fields are only read here, and nothing in the class
 * sets them.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Category implements FoursquareEntity {

  /**
   * A fixed serialVersionUID keeps serialized forms compatible while the fields stay the same.
   */
  private static final long serialVersionUID = -7271961946322934335L;

  private String id;
  private String name;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
