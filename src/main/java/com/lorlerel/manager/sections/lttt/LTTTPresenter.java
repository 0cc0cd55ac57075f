/*
 * Runs the recommendations request off the main thread and delivers the outcome back on the main
 * thread. lttt builds the request parameters, picks the wine or food endpoint, and posts the
 * response body to a main-looper handler that calls ltttSuccess. Failures post message code 0 or 1
 * for the base handler. A second lttt overload subscribes to LTTT events on the main thread and
 * passes the event's wine to wineSelected.
 */
package com.lorlerel.manager.sections.lttt;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Food;
import com.lorlerel.manager.models.LTTT;
import com.lorlerel.manager.models.RecsFilter;
import com.lorlerel.manager.models.Wine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class LTTTPresenter extends BasePresenter<LTTTMvpView> {

    private static final int LTTT_SUCCESS = 101;

    public LTTTPresenter(LTTTMvpView view) {
        super(view);

        // The handler runs on the main looper, so ltttSuccess runs on the UI thread.
        // super.handleMessage sees every message first, and only LTTT_SUCCESS is handled in this
        // class.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LTTT_SUCCESS:
                        view.ltttSuccess((LTTT) msg.obj);
                        break;
                }
            }
        };
    }

    public void lttt(Collection collection, Wine wine, Food food, ArrayList<RecsFilter> filters) {
        // Progress starts on the calling thread, before the request is queued on the executor.
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                Map<String, Object> params = new HashMap<>();

                params.put("collection_id", collection.getId());

                // The fragment ensures a collection and at least one of wine or food. When both
                // are set, the wine wins here and again in the endpoint choice below, and the food
                // is never read.
                if (wine != null) {
                    params.put("wine_id", wine.getId());
                } else {
                    params.put("food_id", food.getId());
                }

                // Only price filters are sent, each with its filter name as the value. A repeated
                // key overwrites the earlier map entry, so the last one in list order wins.
                for (RecsFilter rf : filters) {
                    if (rf.getKey().equalsIgnoreCase("price_min")) params.put("price_min", rf.getName());
                    if (rf.getKey().equalsIgnoreCase("price_max")) params.put("price_max", rf.getName());
                }

                Response<LTTT> response;
                if (wine != null) {
                    response = APISingleton.getService().lttt(params).execute();
                } else {
                    response = APISingleton.getService().flttt(params).execute();
                }

                // A non-2xx response becomes an APIException and goes down the same path as other
                // API errors.
                if (!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                final LTTT lttt = response.body();

                // Thread.interrupted also clears the interrupt flag. If the worker was interrupted
                // or the executor is shut down, nothing is posted to the view.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.obtainMessage(LTTT_SUCCESS, lttt).sendToTarget();
            } catch (APIException apiException) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                // Code 0 carries the API error message.
                handler.sendMessage(handler.obtainMessage(0, apiException.getMessage()));
                apiException.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                // Code 1 has no payload and stands for an I/O failure during the call.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs on the main thread for each LTTT event posted to the bus. Only the event's wine is
     * used, and it goes to the screen's wineSelected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lttt(LTTT lttt) {
        view.wineSelected(lttt.getWine());
    }
}
