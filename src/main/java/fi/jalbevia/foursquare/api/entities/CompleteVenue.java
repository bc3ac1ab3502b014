/*
 * Read-only venue record that nests the other entities. It holds contact, location, categories,
 * stats, likes as a Count, price, menu, specials, photos and tips. Photos and tips are reached in
 * two levels, for example getPhotos().getGroups()[i].getItems() for Photo objects. Numbers and
 * flags are boxed types, so rating, verified and the rest can be null.
 */
package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.entities.venue.Menu;
import fi.jalbevia.foursquare.api.entities.venue.Price;
import fi.jalbevia.foursquare.api.FoursquareEntity;

public class CompleteVenue implements FoursquareEntity {

  private static final long serialVersionUID = 5293537521263233491L;

  private String id;
  private String name;
  private Contact contact;
  private Location location;
  /**
   * Array that may be null or empty; nothing here guarantees any category.
   */
  private Category[] categories;
  private Boolean verified;
  private Stats stats;
  private String url;
  private Count likes;
  private Integer rating;
  private Price price;
  private String description;
  private Menu menu;
  /**
   * Specials reach the CompleteSpecial array through getSpecials().getItems().
   */
  private SpecialGroup specials;
  private Photos photos;
  /**
   * Tips reach the CompleteTip objects through getTips().getGroups()[i].getItems().
   */
  private Tips tips;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Contact getContact() {
    return contact;
  }

  public Location getLocation() {
    return location;
  }

  public Category[] getCategories() {
    return categories;
  }

  public Boolean getVerified() {
    return verified;
  }

  public Stats getStats() {
    return stats;
  }

  public String getUrl() {
    return url;
  }

  public Count getLikes() {
    return likes;
  }

  public Integer getRating() {
    return rating;
  }

  public Price getPrice() {
    return price;
  }

  public String getDescription() {
    return description;
  }

  public Menu getMenu() {
    return menu;
  }

  public SpecialGroup getSpecials() {
    return specials;
  }

  public Photos getPhotos() {
    return photos;
  }

  public Tips getTips() {
    return tips;
  }
}
