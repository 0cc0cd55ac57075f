/*
 * Loads a customer's wine types off the main thread and reports the outcome to a
 * PreferencesMvpView on the main thread. The constructor installs a main-looper handler, shows
 * progress and starts a first load. getWineTypes runs the fetch on the thread pool and posts a
 * message whose what field selects success or failure. pulledToRefresh repeats the fetch with
 * refresh set.
 */
package com.lorlerel.manager.sections.customers.preferences;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

public class PreferencesPresenter extends BasePresenter<PreferencesMvpView> {

    private static final int GET_WINE_TYPES_SUCCESS = 100;
    private Customer customer;

    public PreferencesPresenter(Customer customer, final PreferencesMvpView preferencesMvpView) {
        super(preferencesMvpView);

        this.customer = customer;

        // Messages with what 100 carry the wine type list. Every other code, 0 for API errors and
        // 1 for IO or interruption, ends in getWineTypesFail. Both paths stop the repeating work
        // begun in getWineTypes.
        handler = new BaseHandler(Looper.getMainLooper(), preferencesMvpView) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == GET_WINE_TYPES_SUCCESS) {
                    preferencesMvpView.getWineTypesSuccess((ArrayList<WineType>) msg.obj);
                    preferencesMvpView.stopRepeatingWork();
                } else {
                    preferencesMvpView.getWineTypesFail();
                    preferencesMvpView.stopRepeatingWork();
                }
            }
        };

        preferencesMvpView.showProgressIndicator();
        getWineTypes(false);
    }

    public void getWineTypes(final boolean refresh) {
        view.startRepeatingWork();
        threadPoolExecutor.execute(() -> {
            try {
                // The channel id comes from shared preferences and falls back to 0 when none is
                // stored.
                long selected_channel_id = Tools.getSharedPreferences().getLong("selectedChannelId", 0L);
                ArrayList<WineType> wineTypes = PreferencesTools.getInstance().getWineTypes(refresh, selected_channel_id, customer);

                // Stop if the thread was interrupted or the executor was shut down
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.obtainMessage(GET_WINE_TYPES_SUCCESS, wineTypes).sendToTarget();
            } catch (APIException apiException) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, apiException.getMessage()));
                    apiException.printStackTrace();
                }
            } catch (IOException | InterruptedException ioException) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(1));
                ioException.printStackTrace();
            }
        });
    }

    @Override
    public void pulledToRefresh() {
        super.pulledToRefresh();
        getWineTypes(true);
    }
}
