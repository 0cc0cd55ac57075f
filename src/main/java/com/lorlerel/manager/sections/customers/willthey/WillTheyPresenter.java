/*
 * Runs wine searches and will-they requests on the base presenter's thread pool. Results return to
 * the main thread as handler messages: what 100 carries a wine list for swapData, and what 101
 * carries a response for willTheySuccess. Failures are posted as what 0 with the API error
 * message, or what 1 for I/O errors. Before delivery, search results are written to the local
 * database. Starting a search cancels the previous one.
 */
package com.lorlerel.manager.sections.customers.willthey;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.WillTheyResponse;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import retrofit2.Response;

public class WillTheyPresenter extends BasePresenter<WillTheyMvpView> {

    /**
     * These codes are kept apart from 0 and 1, which this class uses for error messages.
     */
    private static final int SEARCH_COMPLETE = 100;
    private static final int WILL_THEY_SUCCESS = 101;

    private Customer customer;
    private Future future;

    public WillTheyPresenter(Customer customer, WillTheyMvpView view) {
        super(view);
        this.customer = customer;

        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case SEARCH_COMPLETE:
                        // The cast matches the list that searchWines posts as response.body().
                        view.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
                        break;
                    case WILL_THEY_SUCCESS:
                        view.willTheySuccess((WillTheyResponse) msg.obj);
                    default:
                        break;
                }
            }
        };
    }

    public void searchWines(final String searchQuery) {
        view.showProgressIndicator();

        if (future != null) {
            // cancel(true) interrupts the running search, so the interrupted checks below drop its
            // result and only the newest query reaches the screen.
            future.cancel(true);
        }

        future = threadPoolExecutor.submit(() -> {

            try {
                Response<ArrayList<Wine>> response = APISingleton.getService().searchWines(searchQuery, 0, 50).execute();

                // The blocking call has just returned, so a search cancelled meanwhile stops here
                // before touching the database. Thread.interrupted() also clears the flag.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                if (response.isSuccessful()) {
                    //Update wines in local db
                    DBHelper.getInstance().openDatabase();

                    // Every wine is marked enabled and selectable and stored locally before the
                    // list is posted.
                    for (Wine wine : response.body()) {
                        wine.setEnabled(true);
                        wine.setSelectable(true);
                        DBHelper.getInstance().updateWineTable(wine);
                    }
                    DBHelper.getInstance().closeDatabase();

                    // This second check catches a cancellation during the database work, since the
                    // first check cleared any earlier interrupt.
                    if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                        handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, response.body()));
                    }
                } else {
                    // Any non-success response is turned into an APIException, which the catch
                    // below reports as what 0 with its message.
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                // An I/O error from an interrupted search is not reported, because that search was
                // replaced.
                if (!Thread.interrupted()) {
                    handler.sendMessage(handler.obtainMessage(1));
                    e.printStackTrace();
                }
            }
        });
    }

    public void willTheyLikeIt(long wineId, int year) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {

                Response<WillTheyResponse> response;
                // third_person_response is always 1, and channel_customer_id comes from the
                // customer given to the constructor.
                Map<String, Object> body = new HashMap<>();
                body.put("wine_id", wineId);
                body.put("year", year);
                body.put("third_person_response", 1);
                body.put("channel_customer_id", customer.getId());

                response = APISingleton.getService().willThey(body).execute();

                if (response.isSuccessful()) {

                    // This request is never cancelled through a future, so only an interrupt or a
                    // pool shutdown stops delivery.
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }
                    // sendToTarget posts to handler, the same as sendMessage.
                    handler.obtainMessage(WILL_THEY_SUCCESS, response.body()).sendToTarget();
                } else {
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(1));
                    e.printStackTrace();
                }
            }
        });
    }
}
