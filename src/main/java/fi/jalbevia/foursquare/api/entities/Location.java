/*
 * Read-only venue location: address, city and state strings plus latitude and longitude. lat and
 * lng are boxed Doubles, so callers must handle null before using them as numbers.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Location implements FoursquareEntity {

  private static final long serialVersionUID = 3441829592532101513L;

  private String address;
  private String city;
  private String state;
  private Double lat;
  private Double lng;

  public String getAddress() {
    return address;
  }

  public String getCity() {
    return city;
  }

  public String getState() {
    return state;
  }

  public Double getLat() {
    return lat;
  }

  public Double getLng() {
    return lng;
  }
}
