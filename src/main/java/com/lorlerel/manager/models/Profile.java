package com.lorlerel.manager.models;

import java.util.ArrayList;

/**
 * A customer's preference profile, as returned by GET channels/{id}/customers/{customerId}/profile:
 * the styles the customer rated, each with its Style.
 */
public class Profile {

    private ArrayList<PreferenceStyle> styles;

    public ArrayList<PreferenceStyle> getStyles() {
        return styles;
    }
}
