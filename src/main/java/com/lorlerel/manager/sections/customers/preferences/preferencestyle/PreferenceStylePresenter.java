/*
 * Loads a customer's preference styles and style suggestions off the main thread and hands the
 * results to the view on the main looper. Each request runs on threadPoolExecutor and then posts a
 * message: GET_STYLES_SUCCESS or GET_SUGGESTIONS_SUCCESS on success, what 0 with the error text
 * for API errors, what 1 for network errors. The handler built in the constructor sends the two
 * success codes to the view and leaves the other codes to the base handler. The constructor starts
 * the first load, so the view must be ready to show progress when it creates the presenter.
 */
package com.lorlerel.manager.sections.customers.preferences.preferencestyle;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.Recommendation;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.customers.preferences.PreferencesTools;
import com.lorlerel.manager.sections.customers.preferences.RefineType;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class PreferenceStylePresenter extends BasePresenter<PreferenceStyleMvpView> {

    // ---------------------------------- VARIABLES  --------------------------------------------
    private static final int GET_STYLES_SUCCESS = 100;
    /**
     * The success codes differ from the 0 and 1 used for errors, so handleMessage can tell the
     * cases apart by what alone.
     */
    private static final int GET_SUGGESTIONS_SUCCESS = 102;
    private Customer customer;
    private WineType wineType;

    // ---------------------------------- LIFECYCLE  --------------------------------------------
    public PreferenceStylePresenter(Customer customer, WineType wineType, PreferenceStyleMvpView view) {
        super(view);
        this.customer = customer;
        this.wineType = wineType;
        // Bound to the main looper so the view callbacks run on the UI thread; super.handleMessage
        // runs first for every message.
        handler = new BasePresenter.BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == GET_STYLES_SUCCESS) view.getStylesSuccess((ArrayList<PreferenceStyle>) msg.obj);
                else if (msg.what == GET_SUGGESTIONS_SUCCESS) view.getSuggestionsSuccess((Recommendation)msg.obj);
            }
        };
        // Loading starts inside the constructor, so creating the presenter is enough to fill the
        // list.
        getStyles();
    }

    // ---------------------------------- GET STYLES  --------------------------------------------
    public void getStyles() {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                // The channel id comes from shared preferences and is 0 when unset. Headers are
                // added with a flag that is true only for WineType.ALL.
                ArrayList<PreferenceStyle> styles = PreferenceStyle.addHeadersToPreferenceStyles(PreferencesTools.getInstance().getStyles(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer, wineType, false), wineType == WineType.ALL);

                // A result is discarded when the worker was interrupted or the executor is shut
                // down, so a torn-down view gets no message; Thread.interrupted also clears the
                // interrupt flag.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.obtainMessage(GET_STYLES_SUCCESS, styles).sendToTarget();

            } catch (APIException e) {

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));    // API error
                e.printStackTrace();
            } catch (IOException | InterruptedException e) {

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));    // Network error
                e.printStackTrace();
            }

        });
    }

    @Override
    public void pulledToRefresh() {

        super.pulledToRefresh();
        threadPoolExecutor.execute(() -> {
            try {
                // Same as getStyles, except that the last argument to PreferencesTools.getStyles
                // is true instead of false and view.showProgressIndicator is not called here.
                ArrayList<PreferenceStyle> styles = PreferenceStyle.addHeadersToPreferenceStyles(PreferencesTools.getInstance().getStyles(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer, wineType, true), wineType == WineType.ALL);

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.obtainMessage(GET_STYLES_SUCCESS, styles).sendToTarget();

            } catch (APIException e) {

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));    // API error
                e.printStackTrace();
            } catch (IOException | InterruptedException e) {

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));    // Network error
                e.printStackTrace();
            }
        });
    }

    // ---------------------------------- SUGGESTIONS  --------------------------------------------
    public void getSuggestions(PreferenceStyle preferenceStyle, RefineType refineType) {

        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("style_id", preferenceStyle.getStyle().getId());
                jsonParams.put("type", preferenceStyle.getStyle().getType());
                // MORE_EXPERIENCE maps to "low_experience"; any other type, such as CONFLICT, maps
                // to "ambiguous".
                jsonParams.put("mode", refineType == RefineType.MORE_EXPERIENCE ? "low_experience" : "ambiguous");
                Response<ArrayList<Recommendation>> response = APISingleton.getService().getSuggestions(customer.getId(), jsonParams).execute();

                // Only the first recommendation is used. A failed response, a null body or an
                // empty list each throw APIException, which the catch just below turns into the
                // what 0 error message.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {

                    // Sorting and tagging happen on the worker thread, before the object is handed
                    // to the main thread.
                    response.body().get(0).sortRecommendations();
                    response.body().get(0).setRefineType(refineType);

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                    handler.obtainMessage(GET_SUGGESTIONS_SUCCESS, response.body().get(0)).sendToTarget();
                } else
                    throw new APIException(response.errorBody());
            } catch (APIException e) {

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));    // API error
                e.printStackTrace();
            } catch (IOException e) {

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));    // Network error
                e.printStackTrace();
            }
        });
    }
}
