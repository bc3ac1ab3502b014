package fi.jalbevia.foursquare.api.entities;

import fi.jalbevia.foursquare.api.FoursquareEntity;

/**
 * Read-only tip: text, its author as a CompactUser, and createdAt as a boxed Long that may be
 * null.
 */
public class CompleteTip implements FoursquareEntity {

  private static final long serialVersionUID = -310255620536240451L;

  private Long createdAt;
  private String text;
  private CompactUser user;

  public Long getCreatedAt() {
    return createdAt;
  }

  public String getText() {
    return text;
  }

  public CompactUser getUser() {
    return user;
  }
}
