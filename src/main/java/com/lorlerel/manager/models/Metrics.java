/*
 * Holds six integer counts for channels, collections, customers, users, venues and vintages as a
 * plain bean with one getter and setter per count. There is no validation or other logic, so each
 * count stays zero until its setter is called.
 */
package com.lorlerel.manager.models;

public class Metrics {

    /**
     * Counts are plain ints with no range check, so a negative or zero value is stored exactly as
     * given.
     */
    private int channels;
    private int collections;
    private int customers;
    private int users;
    private int venues;
    private int vintages;


    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }

    public int getCollections() {
        return collections;
    }

    public void setCollections(int collections) {
        this.collections = collections;
    }

    public int getCustomers() {
        return customers;
    }

    public void setCustomers(int customers) {
        this.customers = customers;
    }

    public int getVenues() {
        return venues;
    }

    public void setVenues(int venues) {
        this.venues = venues;
    }

    public int getVintages() {
        return vintages;
    }

    public void setVintages(int vintages) {
        this.vintages = vintages;
    }

}
