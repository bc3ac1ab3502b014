/*
 * User summary with first and last name and a nested Photo, which getPhoto turns back into a small
 * JSON string instead of exposing it.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class CompactUser implements FoursquareEntity {

  private static final long serialVersionUID = -8218924727302530221L;

  private String firstName;
  private String lastName;
  private Photo photo;

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  /* A foto volta como o JSON do Foursquare: {"prefix":"...","suffix":"..."} */
  public String getPhoto() {
    // Null when there is no photo. For example, prefix "a/" and suffix "/b.jpg" give
    // {"prefix":"a/","suffix":"/b.jpg"}.
    return photo == null ? null : "{\"prefix\":\"" + photo.getPrefix() + "\",\"suffix\":\"" + photo.getSuffix() + "\"}";
  }
}
