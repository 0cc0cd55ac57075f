/*
 * Loads the foods available for a recommendation on a pool thread and posts them, sorted, to a
 * main-thread handler that calls the view's getFoodsSuccess. With a customer, it merges the foods
 * of that customer's preferred styles for the wine type in the selected channel; without one, it
 * fetches the full food list through Retrofit. Failures go out as message 0 with the API error
 * text or message 1 with no payload. Those messages are left to BaseHandler's own handleMessage,
 * as this subclass acts only on GET_FOODS_SUCCESS.
 */
package com.lorlerel.manager.sections.customers.recs.stylefood;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.Food;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.customers.preferences.PreferencesTools;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class RecFoodPresenter extends BasePresenter<RecFoodMvpView> {

    /**
     * Kept apart from the codes 0 and 1 used for failures below.
     */
    private static final int GET_FOODS_SUCCESS = 101;

    private Customer customer;
    private WineType wineType;

    public RecFoodPresenter(WineType wineType, Customer customer, RecFoodMvpView view) {
        super(view);

        this.customer = customer; // Used to find customer's saved food preferences
        this.wineType = wineType; // Used to find customer's saved food preferences

        // Assigned before getFoods runs, because the worker posts to handler.
        this.handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == GET_FOODS_SUCCESS) {
                    view.getFoodsSuccess((ArrayList<Food>) msg.obj);
                }
            }
        };

        // Shown here, not in getFoods, so a later getFoods call does not show the indicator again.
        view.showProgressIndicator();
        getFoods();
    }

    public void getFoods() {
        threadPoolExecutor.execute(() -> {
            try {
                // With a customer, collect the foods of the customer's preferred styles
                Set<Food> foods = new HashSet<>();
                if (customer != null) {
                    // Without a saved channel id, the lookup uses 0.
                    ArrayList<PreferenceStyle> styles = PreferencesTools.getInstance().getStyles(
                            Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer, wineType, false);

                    for (PreferenceStyle style : styles) {
                        foods.addAll(style.getStyle().getFoods());
                    }
                }
                // Without a customer, load all foods from the API
                else {
                    Call<ArrayList<Food>> getFoods = APISingleton.getService().getFoods();

                    // Runs the request synchronously on the pool thread; network failures throw
                    // IOException into the catch below.
                    Response<ArrayList<Food>> response = getFoods.execute();

                    if (response.isSuccessful()) {
                        foods.addAll(response.body());
                    } else {
                        // Non-successful responses become an APIException built from the error
                        // body.
                        throw new APIException(response.errorBody());
                    }
                }

                // Do not proceed if the thread has been cancelled
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                ArrayList<Food> mFoods = new ArrayList<>(foods);
                // The set's order is arbitrary, so the list is sorted before display.
                mFoods = Food.sortFoods(mFoods);

                handler.obtainMessage(GET_FOODS_SUCCESS, mFoods).sendToTarget();
            } catch (APIException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    // Posts the error text as message 0 unless the task was cancelled or the pool
                    // shut down.
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));

                    e.printStackTrace();
                }
            } catch (IOException | InterruptedException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                // Posts message 1 with no payload.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

}
