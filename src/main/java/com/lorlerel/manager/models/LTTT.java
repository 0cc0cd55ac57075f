package com.lorlerel.manager.models;

import java.util.ArrayList;

/**
 * Answer of the lttt/flttt endpoints: the wines found, or a title and details explaining why
 * there are none. Also posted on EventBus with the single wine a user picked for the LTTT screen.
 */
public class LTTT {

    private ArrayList<Wine> wines;
    private String title;
    private String details;

    /**
     * Only set on the EventBus event, never part of the API JSON.
     */
    private transient Wine wine;

    public LTTT(Wine wine) {
        this.wine = wine;
    }

    public Wine getWine() {
        return wine;
    }

    public ArrayList<Wine> getWines() {
        return wines;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }
}
