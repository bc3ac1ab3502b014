/*
 * Read-only venue counters for check-ins, users and tips. All three are boxed Integers, so a
 * missing value comes back as null, not zero.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Stats implements FoursquareEntity {

  private static final long serialVersionUID = 2839193547023460233L;

  private Integer checkinsCount;
  private Integer usersCount;
  private Integer tipCount;

  public Integer getCheckinsCount() {
    return checkinsCount;
  }

  public Integer getUsersCount() {
    return usersCount;
  }

  public Integer getTipCount() {
    return tipCount;
  }
}
