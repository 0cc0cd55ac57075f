/*
 * Write-only data holder for a channel's settings: a name, published flag, default timezone,
 * currency, badge method, display flags, a venue limit and an optional primary image id. Fields
 * use snake_case names and have no getters, so their values can only be read through reflection,
 * such as field-based serialization.
 */
package com.lorlerel.manager.models;

public class APIChannel {
    private String name;
    private boolean published;
    private String default_timezone;
    private int max_number_of_venues;
    private String default_currency;
    private String default_badge_method;
    private boolean default_display_price;
    private boolean default_display_quantity;
    private boolean default_display_bin;
    /**
     * Boxed so it can stay null while no image is set, unlike the primitive fields that default to
     * 0 or false.
     */
    private Long primary_image_id;


    public void setName(String name) { this.name = name; }
    public void setPublished(boolean published) { this.published = published; }
    public void setDefaultTimezone(String default_timezone) { this.default_timezone = default_timezone; }
    public void setMaxNumberOfVenues(int max_number_of_venues) { this.max_number_of_venues = max_number_of_venues; }
    public void setDefaultCurrency(String default_currency) { this.default_currency = default_currency; }
    public void setDefaultBadgeMethod(String default_badge_method) { this.default_badge_method = default_badge_method; }
    public void setDefaultDisplayPrice(boolean default_display_price) { this.default_display_price = default_display_price; }
    public void setDefaultDisplayQuantity(boolean default_display_quantity) { this.default_display_quantity = default_display_quantity; }
    public void setDefaultDisplayBin(boolean default_display_bin) { this.default_display_bin = default_display_bin; }
    public void setPrimaryImageId(Long primary_image_id) { this.primary_image_id = primary_image_id; }
}
