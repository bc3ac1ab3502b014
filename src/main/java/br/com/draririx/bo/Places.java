/*
 * Holds the data for one place with no validation or conversion. It covers identity and name,
 * category and subcategory, participant tallies split by Facebook, following and gender, the
 * latest opinion, distance and street text, and flags for favorite, participation range, automatic
 * participation and sponsorship. It also keeps two photo URLs, an event date string and a price.
 * Every field has a matching getter and setter, and toString lists them all.
 */
package br.com.draririx.bo;

public class Places {
    
    /**
     * Primitive int fields default to 0 when never set, so a zero count cannot be told apart from
     * an absent one.
     */
    private int id;
    private String name;
    private int temperature;
    /**
     * Category and lastOpinion are object references that stay null until set, so callers must
     * check them before use.
     */
    private Category category;
    private String subCategory;
    /**
     * Each participant count is stored on its own. Nothing here ties male plus female to a total
     * or checks that counts are non-negative.
     */
    private int facebookParticipantsCount;
    private int followingParticipantsCount;
    private int followingHaveParticipatedCount;
    private int maleParticipantsCount;
    private int femaleParticipantsCount;
    private LastOpinion lastOpinion;
    /**
     * Distance is kept as text exactly as supplied, with no parsing or unit handling.
     */
    private String distance;
    private String street;
    /**
     * The boolean flags default to false and use get-prefixed accessors rather than is-prefixed
     * ones.
     */
    private boolean favorite;
    private boolean inParticipateRange;
    private boolean automaticParticipate;
    /**
     * Thermometer is a separate String field; no code here derives it from temperature or keeps
     * the two in step.
     */
    private String thermometer;
    private int opinionsCount;
    /**
     * Both photo URLs are returned as stored. Unlike Participant, no getter here rewrites them.
     */
    private String photoUrl;
    private String smallPhotoUrl;
    private boolean sponsored;
    /**
     * The event date is an unparsed string, and this class applies no format rules to it.
     */
    private String eventDate;
    private String foursquareid;
    /**
     * Price is a plain int with no range check.
     */
    private int price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public int getFacebookParticipantsCount() {
        return facebookParticipantsCount;
    }

    public void setFacebookParticipantsCount(int facebookParticipantsCount) {
        this.facebookParticipantsCount = facebookParticipantsCount;
    }

    public int getFollowingParticipantsCount() {
        return followingParticipantsCount;
    }

    public void setFollowingParticipantsCount(int followingParticipantsCount) {
        this.followingParticipantsCount = followingParticipantsCount;
    }

    public int getFollowingHaveParticipatedCount() {
        return followingHaveParticipatedCount;
    }

    public void setFollowingHaveParticipatedCount(int followingHaveParticipatedCount) {
        this.followingHaveParticipatedCount = followingHaveParticipatedCount;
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

    public LastOpinion getLastOpinion() {
        return lastOpinion;
    }

    public void setLastOpinion(LastOpinion lastOpinion) {
        this.lastOpinion = lastOpinion;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getInParticipateRange() {
        return inParticipateRange;
    }

    public void setInParticipateRange(boolean inParticipateRange) {
        this.inParticipateRange = inParticipateRange;
    }

    public boolean getAutomaticParticipate() {
        return automaticParticipate;
    }

    public void setAutomaticParticipate(boolean automaticParticipate) {
        this.automaticParticipate = automaticParticipate;
    }

    public String getThermometer() {
        return thermometer;
    }

    public void setThermometer(String thermometer) {
        this.thermometer = thermometer;
    }

    public int getOpinionsCount() {
        return opinionsCount;
    }

    public void setOpinionsCount(int opinionsCount) {
        this.opinionsCount = opinionsCount;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getSmallPhotoUrl() {
        return smallPhotoUrl;
    }

    public void setSmallPhotoUrl(String smallPhotoUrl) {
        this.smallPhotoUrl = smallPhotoUrl;
    }

    public boolean getSponsored() {
        return sponsored;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getFoursquareid() {
        return foursquareid;
    }

    public void setFoursquareid(String foursquareid) {
        this.foursquareid = foursquareid;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // Category and lastOpinion print through their own toString, or as "null" when unset.
        return "Places [id=" + id + ", name=" + name + ", temperature=" + temperature + ", category=" + category
                + ", subCategory=" + subCategory + ", facebookParticipantsCount=" + facebookParticipantsCount
                + ", followingParticipantsCount=" + followingParticipantsCount + ", followingHaveParticipatedCount="
                + followingHaveParticipatedCount + ", maleParticipantsCount=" + maleParticipantsCount
                + ", femaleParticipantsCount=" + femaleParticipantsCount + ", lastOpinion=" + lastOpinion
                + ", distance=" + distance + ", street=" + street + ", favorite=" + favorite + ", inParticipateRange="
                + inParticipateRange + ", automaticParticipate=" + automaticParticipate + ", thermometer=" + thermometer
                + ", opinionsCount=" + opinionsCount + ", photoUrl=" + photoUrl + ", smallPhotoUrl=" + smallPhotoUrl
                + ", sponsored=" + sponsored + ", eventDate=" + eventDate + ", foursquareid=" + foursquareid
                + ", price=" + price + "]";
    }
}
