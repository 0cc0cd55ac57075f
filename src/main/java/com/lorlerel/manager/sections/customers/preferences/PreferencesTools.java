package com.lorlerel.manager.sections.customers.preferences;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.Profile;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.tools.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Semaphore;

import retrofit2.Response;

/**
 * A customer's preference profile (the styles they rated) for the preference and recommendation
 * screens. A profile is fetched from the server (GET channels/{id}/customers/{id}/profile) once per
 * customer, or again on refresh, and kept in the database; the lists are read from there, so each
 * call gets its own row objects. The methods block, so they run on worker threads.
 */
public class PreferencesTools {

    private static PreferencesTools preferencesTools;

    /**
     * Customers whose profile is in the database. The table holds these customers' rows only.
     */
    private HashSet<Long> loadedCustomers = new HashSet<>();
    /**
     * One permit, so only one profile is fetched, written and read at a time.
     */
    private Semaphore profileSemaphore = new Semaphore(1);

    public static PreferencesTools getInstance() {
        if (preferencesTools == null) preferencesTools = new PreferencesTools();
        return preferencesTools;
    }

    /**
     * The singleton is dropped, so the next getInstance fetches every profile again.
     */
    public void clearData() {
        loadedCustomers.clear();
        preferencesTools = null;
    }

    /**
     * The wine types the customer has rated styles of, in WineType order (red, white, rosé,
     * sparkling, fortified); empty when the profile has none. refresh fetches the profile again.
     */
    public ArrayList<WineType> getWineTypes(boolean refresh, long channelId, Customer customer)
            throws APIException, IOException, InterruptedException {
        ArrayList<WineType> wineTypes = new ArrayList<>();

        for (PreferenceStyle preferenceStyle : getStyles(channelId, customer, WineType.ALL, refresh)) {
            if (!wineTypes.contains(preferenceStyle.getWineType())) {
                wineTypes.add(preferenceStyle.getWineType());
            }
        }

        Collections.sort(wineTypes, (type1, type2) -> Integer.compare(type1.getOrder(), type2.getOrder()));

        return wineTypes;
    }

    /**
     * The customer's rated styles of one wine type, sorted by rating (love first), profile order
     * and name; WineType.ALL gives all of them sorted by wine type, profile order and name. These
     * orders match the headers the preference screens add. Styles whose type is not a known wine
     * type are left out. refresh fetches the profile again.
     */
    public ArrayList<PreferenceStyle> getStyles(long channelId, Customer customer, WineType wineType, boolean refresh)
            throws APIException, IOException, InterruptedException {
        ArrayList<PreferenceStyle> storedStyles;
        profileSemaphore.acquire();
        try {
            loadProfile(channelId, customer, refresh);

            DBHelper.getInstance().openDatabase();
            storedStyles = DBHelper.getInstance().getStyles(WineType.ALL.getName(), customer.getId());
            DBHelper.getInstance().closeDatabase();
        } finally {
            profileSemaphore.release();
        }

        // The type is matched here rather than in SQL, so the server's type text may differ in
        // case.
        ArrayList<PreferenceStyle> styles = new ArrayList<>();
        for (PreferenceStyle preferenceStyle : storedStyles) {
            if (preferenceStyle.getStyle().getType() == null || preferenceStyle.getWineType() == null) {
                continue;
            }

            if (wineType == WineType.ALL || preferenceStyle.getWineType() == wineType) {
                styles.add(preferenceStyle);
            }
        }

        if (wineType == WineType.ALL) {
            return PreferenceStyle.sortRefineStyles(styles);
        } else {
            return PreferenceStyle.sortPreferenceStyles(styles);
        }
    }

    // The caller holds profileSemaphore.
    private void loadProfile(long channelId, Customer customer, boolean refresh)
            throws APIException, IOException, InterruptedException {
        if (!refresh && loadedCustomers.contains(customer.getId())) {
            return;
        }

        Response<Profile> response = APISingleton.getService().getCustomerProfile(channelId, customer.getId()).execute();

        if (!response.isSuccessful()) {
            throw new APIException(response.errorBody());
        }

        // The table has no per-customer delete, so it is emptied and only this customer's
        // profile is kept; styles dropped from the profile do not linger.
        DBHelper.getInstance().openDatabase();
        DBHelper.getInstance().clearPreferenceStylesTable();
        loadedCustomers.clear();
        // A customer without a profile has no styles.
        if (response.body().getStyles() != null) {
            for (PreferenceStyle preferenceStyle : response.body().getStyles()) {
                DBHelper.getInstance().updatePreferenceStyleTable(customer.getId(), preferenceStyle);
            }
        }
        DBHelper.getInstance().closeDatabase();

        loadedCustomers.add(customer.getId());
    }
}
