/*
 * Holds one account as plain data, filled either by Gson from the server JSON or from a database
 * row through the constructor, and read back only through getters, since the class has no setters.
 */
package com.lorlerel.manager.models;

/**
 * An account (company) that owns channels. Field names are the API's snake_case keys, so Gson reads
 * the server JSON (and Channel's nested "account") into them directly.
 */
public class Account {

    /**
     * Server id of the account; a JSON object without this key leaves it at 0, while missing text
     * keys stay null.
     */
    private long id;
    private String name;
    private String account_type;
    private String address_l1;
    private String address_l2;
    private String city;
    private String state;
    private String zip_code;
    private String country;
    private String phone;
    private String url;

    /**
     * Argument order is the one DBHelper.getAccountFromCursor uses.
     */
    public Account(long id, String name, String account_type, String address_l1, String address_l2, String city, String state, String zip_code, String country, String phone, String url) {
        // Each argument is stored as given, with no checks, so a null column reaches the matching
        // getter as null.
        this.id = id;
        this.name = name;
        this.account_type = account_type;
        this.address_l1 = address_l1;
        this.address_l2 = address_l2;
        this.city = city;
        this.state = state;
        this.zip_code = zip_code;
        this.country = country;
        this.phone = phone;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getAddress_l1() {
        return address_l1;
    }

    public String getAddress_l2() {
        return address_l2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip_code() {
        return zip_code;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        // Returned exactly as stored; nothing here checks that it is a well-formed web address.
        return url;
    }
}
