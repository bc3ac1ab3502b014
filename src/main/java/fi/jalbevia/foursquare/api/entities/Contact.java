/*
 * Read-only contact details of a venue: formatted phone and a Facebook field, both possibly null.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class Contact implements FoursquareEntity {

  private static final long serialVersionUID = 7040385950330734410L;

  private String formattedPhone;
  private String facebook;

  public String getFormattedPhone() {
    return formattedPhone;
  }

  public String getFacebook() {
    return facebook;
  }
}
