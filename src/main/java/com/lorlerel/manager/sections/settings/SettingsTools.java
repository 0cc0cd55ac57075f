package com.lorlerel.manager.sections.settings;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.User;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

import retrofit2.Response;

/**
 * Sends the signed-in user's changes to the server for the settings screens.
 */
public class SettingsTools {

    private static SettingsTools settingsTools;

    public static SettingsTools getInstance() {
        if (settingsTools == null) settingsTools = new SettingsTools();
        return settingsTools;
    }

    /**
     * Blocking. Sends the shared user (Tools.getUser(), already changed by the caller) with PUT
     * users/{id}. The user the server returns is saved with Tools.saveUser, which also posts it on
     * the EventBus, so the settings presenters close their screens and the drawer refreshes. A refused
     * or unsent change drops the shared user, so Tools rebuilds it from the last one saved.
     */
    public void updateUser() throws APIException, IOException {
        Response<User> response;
        try {
            response = APISingleton.getService().updateUser(Tools.getUserId(), Tools.getUser()).execute();
        } catch (IOException e) {
            Tools.user = null;
            throw e;
        }

        if (!response.isSuccessful()) {
            Tools.user = null;
            throw new APIException(response.errorBody());
        }

        Tools.saveUser(response.body());
    }
}
