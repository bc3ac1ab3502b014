/*
 * Read-only record of a venue special: id, type, texts, icon, title, state, provider and
 * redemption. Every field is read through a getter and none is set here. unlocked is a boxed
 * Boolean, so it can be null as well as true or false.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

public class CompleteSpecial implements FoursquareEntity {

  private static final long serialVersionUID = -6101536432342178542L;

  private String id;
  private String type;
  private String message;
  private String description;
  private String finePrint;
  private Boolean unlocked;
  private String icon;
  private String title;
  private String state;
  private String provider;
  private String redemption;

  public String getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public String getMessage() {
    return message;
  }

  public String getDescription() {
    return description;
  }

  public String getFinePrint() {
    return finePrint;
  }

  public Boolean getUnlocked() {
    return unlocked;
  }

  public String getIcon() {
    return icon;
  }

  public String getTitle() {
    return title;
  }

  public String getState() {
    return state;
  }

  public String getProvider() {
    return provider;
  }

  public String getRedemption() {
    return redemption;
  }
}
