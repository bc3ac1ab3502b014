/*
 * Snapshot of a venue for display: identity, category, links, address and phone, social ids,
 * participation and favourite state, counts, and lists of photos and item entries. Most fields
 * have only getters. favorite, participating and the male and female participant counts also have
 * setters, so those four can be changed on the object in place without building a new Place.
 */
package br.com.draririx.bo;

import br.com.draririx.bo.location.Address;

import java.util.List;

public class Place {

    private int id;
    private String name;
    private String description;
    /**
     * Kept as a String, so it is shown as given and cannot be compared numerically without
     * parsing.
     */
    private String distance;
    private Category category;
    private String subCategory;
    private String catalogName;
    private String photoUrl;
    private String menuUrl;
    private String siteUrl;
    /**
     * A boxed Integer, so a missing price can be null, unlike the int counts below, which default
     * to 0.
     */
    private Integer price;
    private Address address;
    private PlacePhone phone;
    private String facebookId;
    private String instagramId;
    private String foursquareid;
    /**
     * Both flags default to false until set. inParticipateRange has no setter.
     */
    private boolean favorite;
    private boolean participating;
    private boolean inParticipateRange;
    /**
     * Participant counts split by source and gender. Only the male and female counts can be
     * changed here.
     */
    private int facebookParticipantsCount;
    private int maleParticipantsCount;
    private int femaleParticipantsCount;
    private int opinionsCount;
    /**
     * temperature is an int and thermometer is text; the class keeps them independent.
     */
    private int temperature;
    private String thermometer;
    /**
     * The list fields have no setters and stay null unless filled from outside these methods.
     */
    private List<Photo> photos;
    private List<ItensFeatured> itensFeatured;
    private List<ItensDetails> itensDetails;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDistance() {
        return distance;
    }

    public Category getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public Integer getPrice() {
        return price;
    }

    public Address getAddress() {
        return address;
    }

    public PlacePhone getPhone() {
        return phone;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getFoursquareid() {
        return foursquareid;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getParticipating() {
        return participating;
    }

    public void setParticipating(boolean participating) {
        this.participating = participating;
    }

    public boolean getInParticipateRange() {
        return inParticipateRange;
    }

    public int getFacebookParticipantsCount() {
        return facebookParticipantsCount;
    }

    public int getMaleParticipantsCount() {
        return maleParticipantsCount;
    }

    public void setMaleParticipantsCount(int maleParticipantsCount) {
        this.maleParticipantsCount = maleParticipantsCount;
    }

    public int getFemaleParticipantsCount() {
        return femaleParticipantsCount;
    }

    public void setFemaleParticipantsCount(int femaleParticipantsCount) {
        this.femaleParticipantsCount = femaleParticipantsCount;
    }

    public int getOpinionsCount() {
        return opinionsCount;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getThermometer() {
        return thermometer;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<ItensFeatured> getItensFeatured() {
        return itensFeatured;
    }

    public List<ItensDetails> getItensDetails() {
        return itensDetails;
    }

}
