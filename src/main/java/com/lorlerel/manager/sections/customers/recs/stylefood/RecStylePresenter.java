/*
 * Loads the appealing styles for a customer and wine type on the worker pool and delivers them to
 * the view. The constructor shows the progress indicator and starts the load immediately. The
 * worker fetches styles for the channel id stored in shared preferences, keeps only the appealing
 * ones, sorts them, and posts them to a main-looper handler that calls getStylesSuccess.
 */
package com.lorlerel.manager.sections.customers.recs.stylefood;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.customers.preferences.PreferencesTools;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

public class RecStylePresenter extends BasePresenter<RecStyleMvpView> {

    private static final int GET_STYLES_SUCCESS = 101;

    private Customer customer;
    private WineType wineType;

    public RecStylePresenter(WineType wineType, Customer customer, RecStyleMvpView view) {
        super(view);

        this.customer = customer;
        this.wineType = wineType;

        // Bound to the main looper so view callbacks run on the UI thread; super.handleMessage
        // runs first for every message.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_STYLES_SUCCESS:
                        view.getStylesSuccess((ArrayList<PreferenceStyle>) msg.obj);
                        break;
                }
            }
        };

        view.showProgressIndicator();

        getStyles();
    }

    public void getStyles() {
        threadPoolExecutor.execute(() -> {
            try {
                // 0 is used as the channel id when none is stored.
                ArrayList<PreferenceStyle> styles = PreferencesTools.getInstance().getStyles(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer, wineType, false);

                ArrayList<PreferenceStyle> recStyles = new ArrayList<>();

                for (PreferenceStyle preferenceStyle : styles) {
                    if (preferenceStyle.isAppealing()) {
                        recStyles.add(preferenceStyle);
                    }
                }

                // Skips posting if the task was interrupted or the pool shut down;
                // Thread.interrupted also clears the interrupt flag.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                handler.obtainMessage(GET_STYLES_SUCCESS, PreferenceStyle.sortRecommendableStyles(recStyles)).sendToTarget();

            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                // 0: API error, handled by the base handler
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();

            } catch (IOException | InterruptedException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                // 1: connection error, handled by the base handler
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }
}
