/*
 * Mutable model of a collection: name, description, timezone, currency, display flags, publish
 * state, date range, trait ids and optional image and venue ids. Field names are snake_case, and
 * the Java keyword public is mapped through Gson's SerializedName onto the isPublic field.
 * channel_id is transient, so serialization skips it and it lives only in memory while the object
 * does. The fields under EXTRA hold ordering, a display name and location-based recommendations
 * next to the API fields. Nullable ids are read back as 0 when unset.
 */
package com.lorlerel.manager.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;

public class APICollection {

    private String name;
    private String description;
    private String timezone;
    private boolean display_price;
    private boolean display_bin;
    private boolean display_quantity;
    private boolean display_time;
    private boolean display_group_headings;
    private boolean is_blind;
    private String currency;
    private String badge_method;
    private boolean published;
    /**
     * Gson reads and writes this field under the JSON key "public", which cannot be a Java field
     * name.
     */
    @SerializedName("public")
    public boolean isPublic;
    private String start_date;
    private String end_date;
    /**
     * The getter returns this same set instance, so changes made through it change this
     * collection.
     */
    private HashSet<Long> traits;
    private Long primary_image_id;
    private Long venue_id;
    /**
     * Transient: skipped by Gson and by Java serialization, so it is set with setChannelId after
     * the object is built or read.
     */
    private transient long channel_id;

    // EXTRA
    private int order;
    /**
     * Not transient, so these extra fields are serialized along with the API fields.
     */
    private String display_name;
    private boolean location_based_recs;

    public void setChannelId(long channelId) { this.channel_id = channelId; }
    public long getChannelId() { return this.channel_id; }
    public String getDisplayName() { return display_name; }
    public void setDisplayName(String displayName) { this.display_name = displayName; }
    public void setLocationBasedRecs(boolean locationBasedRecs) { this.location_based_recs = locationBasedRecs; }
    public int getOrder() { return this.order; }
    public void setOrder(int order) { this.order = order; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public boolean isDisplayPrice() {
        return display_price;
    }
    public void setDisplayPrice(boolean display_price) {
        this.display_price = display_price;
    }
    public boolean isDisplayBin() {
        return display_bin;
    }
    public void setDisplayBin(boolean display_bin) {
        this.display_bin = display_bin;
    }
    public boolean isDisplayQuantity() {
        return display_quantity;
    }
    public void setDisplayQuantity(boolean display_quantity) {
        this.display_quantity = display_quantity;
    }
    public boolean isDisplayTime() {
        return display_time;
    }
    public void setDisplayTime(boolean display_time) {
        this.display_time = display_time;
    }
    public boolean isDisplayGroupHeadings() {
        return display_group_headings;
    }
    public void setDisplayGroupHeadings(boolean display_group_headings) {
        this.display_group_headings = display_group_headings;
    }
    public boolean isBlind() {
        return is_blind;
    }
    public void setIsBlind(boolean isBlind) {
        this.is_blind = isBlind;
    }
    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public String getBadgeMethod() {
        return badge_method;
    }
    public void setBadgeMethod(String badge_method) {
        this.badge_method = badge_method;
    }
    public boolean isPublished() {
        return published;
    }
    public void setPublished(boolean published) {
        this.published = published;
    }
    public boolean isPublic() {
        return isPublic;
    }
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }
    public String getStartDate() {
        return start_date;
    }
    public void setStartDate(String start_date) {
        this.start_date = start_date;
    }
    public String getEndDate() {
        return end_date;
    }
    public void setEndDate(String end_date) {
        this.end_date = end_date;
    }
    public HashSet<Long> getTraits() {
        return traits;
    }
    public void setTraits(HashSet<Long> traits) {
        this.traits = traits;
    }
    /**
     * Returns 0 while primary_image_id is null.
     */
    public long getPrimaryImageId() {
        return primary_image_id == null ? 0 : primary_image_id;
    }
    public void setPrimaryImageId(Long primaryImageId) {
        // Accepts null, which clears the image id; getPrimaryImageId then reports 0.
        this.primary_image_id = primaryImageId;
    }
    public long getVenueId() {
        // Returns 0 while venue_id is null.
        return this.venue_id == null ? 0 : this.venue_id;
    }
    public void setVenueId(long venueId) {
        // Takes a primitive long, so passing 0 stores 0 instead of restoring the null state.
        this.venue_id = venueId;
    }
}
