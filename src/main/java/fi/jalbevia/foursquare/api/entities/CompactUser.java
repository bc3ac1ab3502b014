package fi.jalbevia.foursquare.api.entities;

import com.google.gson.JsonObject;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class CompactUser implements FoursquareEntity {

  private static final long serialVersionUID = -8218924727302530221L;

  private String firstName;
  private String lastName;
  private JsonObject photo;

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  /* A foto vem como o JSON cru: {"prefix":"...","suffix":"..."} */
  public String getPhoto() {
    return photo == null ? null : photo.toString();
  }
}
