/*
 * Loads a channel's customers from the API into the local database, keeps a sorted, header-grouped
 * copy for the list, runs server-side customer searches and sends the predict-and-promote request.
 * Work runs on the base class's thread pool, and each result is posted as a message code to a
 * main-looper handler, which calls the view. The base handler's handleMessage runs first for every
 * code and is the only handler of codes 0 and 1. The channel id is read from shared preferences on
 * every request. The prediction, with its customers, is kept in a static field so another screen
 * can read it after PREDICT_PROMOTE_SUCCESS.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.customers;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.sections.customers.peoplerecs.PredictPromoteResponse;
import com.lorlerel.manager.sections.customers.peoplerecs.wines.PredictPromoteWinesPresenter;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import retrofit2.Response;

public class PredictPromoteCustomersPresenter extends BasePresenter<PredictPromoteCustomersMvpView> {

    /**
     * Message codes for the handler below; codes 0 and 1, used for API and I/O errors, are not
     * listed here.
     */
    private static final int SEARCH_COMPLETE = 100, GET_CUSTOMERS_SUCCESS = 101, PREDICT_PROMOTE_SUCCESS = 102, PREDICT_PROMOTE_FAIL = 103, GET_CUSTOMERS_SUCCESS_FINAL = 104;
    /**
     * Static so the prediction outlives this presenter; it is reset to null whenever a new
     * presenter is created.
     */
    private static PredictPromoteResponse predictPromoteResponse;

    /**
     * Pending search task, kept so that a newer search can cancel it.
     */
    private Future future;

    /**
     * Shared with the page-request tasks: keepLoading turns false on a short page and error turns
     * true on any failed page, and either one stops getCustomers from issuing more pages.
     */
    private boolean keepLoading, error;
    /**
     * semaphore allows at most 5 page requests in flight; customersSemaphore lets only one page
     * task at a time merge into allCustomers.
     */
    private Semaphore semaphore, customersSemaphore;

    private ArrayList<Customer> allCustomers = new ArrayList<>();

    public PredictPromoteCustomersPresenter(final PredictPromoteCustomersMvpView view) {
        super(view);
        setPredictPromoteResponse(null);

        semaphore = new Semaphore(5);
        customersSemaphore = new Semaphore(1);

        // Bound to the main looper so view calls happen on the UI thread, whichever thread posts
        // the message.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message inputMessage) {

                super.handleMessage(inputMessage);

                if (inputMessage.what == SEARCH_COMPLETE) {
                    view.swapData((ArrayList<BaseRecyclerViewItem>) inputMessage.obj);
                } else if (inputMessage.what == GET_CUSTOMERS_SUCCESS) {
                    view.showAllCurrentCustomerData();
                } else if (inputMessage.what == PREDICT_PROMOTE_SUCCESS) {
                    view.predictPromoteSuccess();
                } else if (inputMessage.what == PREDICT_PROMOTE_FAIL) {
                    view.showSnackBar(WineRing.getAppContext().getString(R.string.predict_promote_error), true);
                } else if (inputMessage.what == GET_CUSTOMERS_SUCCESS_FINAL) {
                    view.showAllCurrentCustomerData();
                    // Only the final load message stops the view's progress work; per-page updates
                    // just refresh the list.
                    view.stopRepeatingWork();
                }
            }
        };

        view.showProgressIndicator();
        // This first load isn't forced, so it calls the API only if this channel has never been
        // fetched.
        doFullLoad(false);
    }

    public static PredictPromoteResponse getPredictPromoteResponse() {
        return predictPromoteResponse;
    }

    public static void setPredictPromoteResponse(PredictPromoteResponse predictPromoteResponse) {
        PredictPromoteCustomersPresenter.predictPromoteResponse = predictPromoteResponse;
    }

    public void doFullLoad(final boolean forceReload) {
        threadPoolExecutor.execute(() -> {
            try {
                // Per-channel flag, keyed as hasCalledCustomers followed by the channel id, e.g.
                // hasCalledCustomers42.
                boolean hasCalledCustomers = Tools.getSharedPreferences().getBoolean("hasCalledCustomers" + Tools.getSharedPreferences().getLong("selectedChannelId", 0L), false);

                // A first fetch for a channel streams pages into allCustomers for early display; a
                // forced reload refreshes only the database, and the list then updates once,
                // below.
                if (forceReload || !hasCalledCustomers)
                    getCustomers(!hasCalledCustomers);

                // Written only after getCustomers returns normally; if it throws, control jumps to
                // the catch, the flag keeps its old value and a first fetch runs again next time.
                Tools.getSharedPreferences().edit().putBoolean("hasCalledCustomers" + Tools.getSharedPreferences().getLong("selectedChannelId", 0L), true).apply();

                DBHelper.getInstance().openDatabase();
                // The list is rebuilt from the database, so it also includes customers stored by
                // earlier loads and searches.
                allCustomers = Customer.addHeadersToCustomers(Customer.sortCustomers(DBHelper.getInstance().getCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0L))));
                DBHelper.getInstance().closeDatabase();

                // Nothing is posted if the task was interrupted or the pool has shut down.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                handler.obtainMessage(GET_CUSTOMERS_SUCCESS_FINAL).sendToTarget();
            } catch (IOException | InterruptedException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                // Failures post code 1, which only the base handler processes.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    // Pages through the channel's customers 50 at a time, with up to 5 requests running at once
    public synchronized void getCustomers(final boolean addToAllCustomers) throws InterruptedException, IOException {
        // Synchronized so two loads can't run this loop together. Offsets start at -50 so that the
        // first page requested is 0, then 50, 100 and so on.
        keepLoading = true;
        error = false;
        int offset = -50;
        while (keepLoading && !error) {
            // Blocks while 5 pages are already in flight; each task releases its permit in its
            // finally block.
            semaphore.acquire();

            offset = offset + 50;
            final int thisOffset = offset;

            // The permit is returned before throwing so that the wait loop below can still see all
            // 5 permits.
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                semaphore.release();
                throw new InterruptedException();
            }

            threadPoolExecutor.execute(() -> {
                try {
                    Response<ArrayList<Customer>> response = APISingleton.getService().getCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), thisOffset, 50).execute();
                    if (response.isSuccessful()) {
                        ArrayList<Customer> response_customers = response.body();

                        // A page shorter than 50 is the last one: with 120 customers, pages 0, 50
                        // and 100 return 50, 50 and 20 rows, and the third stops the loop. Pages
                        // for later offsets may already have been sent before the flag flips.
                        if (response_customers.size() == 0 || !(response_customers.size() == 50))
                            keepLoading = false;

                        DBHelper.getInstance().openDatabase();
                        for (Customer customer : response_customers)
                            DBHelper.getInstance().updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), customer);
                        DBHelper.getInstance().closeDatabase();

                        // Progressive display stops once allCustomers holds 1000 entries; later
                        // pages go only to the database.
                        if (addToAllCustomers && allCustomers.size() < 1000) {
                            customersSemaphore.acquire();
                            // Merges into a fresh list and swaps the reference, so the list the
                            // adapter may be showing isn't changed in place by this thread.
                            ArrayList<Customer> merged = new ArrayList<>(allCustomers);
                            merged.addAll(response_customers);
                            allCustomers = Customer.addHeadersToCustomers(Customer.sortCustomers(merged));
                            customersSemaphore.release();
                            if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                                return;
                            handler.obtainMessage(GET_CUSTOMERS_SUCCESS).sendToTarget();
                        }
                    } else {
                        throw new APIException(response.errorBody());
                    }
                } catch (APIException | IOException | InterruptedException e) {
                    // Any failed page stops the loop and makes getCustomers throw once all tasks
                    // have finished.
                    error = true;
                } finally {
                    semaphore.release();
                }
            });
        }
        // Wait until all running page requests have finished
        while (semaphore.availablePermits() != 5) {
            Thread.sleep(100);
        }

        // A plain IOException, so doFullLoad reports it as a load failure.
        if (error)
            throw new IOException();
    }

    /**
     * Returns the current reference; background merges replace it rather than changing it.
     */
    public ArrayList<Customer> getAllCustomers() {
        return allCustomers;
    }

    @Override
    public void pulledToRefresh() {
        doFullLoad(true);
    }

    public void searchCustomers(final String searchQuery) {
        view.showProgressIndicator();

        // Cancelling with interruption lets the older task's Thread.interrupted checks drop its
        // result, so normally only the latest query posts SEARCH_COMPLETE.
        if (future != null) {
            future.cancel(true);
        }

        future = threadPoolExecutor.submit(() -> {
            try {
                Response<ArrayList<Customer>> response = APISingleton.getService().searchCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), searchQuery).execute();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                // Search results are stored locally too, so they appear in the full list after the
                // next load.
                if (response.isSuccessful()) {
                    DBHelper db = DBHelper.getInstance();
                    db.openDatabase();
                    for (Customer customer : response.body())
                        db.updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), customer);
                    db.closeDatabase();
                } else {
                    throw new APIException(response.errorBody());
                }

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                // The view shows these only while the search box still has text.
                handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, Customer.addHeadersToCustomers(Customer.sortCustomers(response.body()))));
            } catch (APIException e) {
                // API errors post code 0 with the error message, for the base handler.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void predictPromote(final ArrayList<Customer> customers) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                Response<ArrayList<PredictPromoteResponse>> response;
                // An empty selection means the whole channel, so the request uses the channel id
                // instead of customer ids.
                if (customers.size() == 0) {
                    // The wine comes from the wine-selection step's static state, which must be
                    // set before this runs.
                    response = APISingleton.getService().predictPromote(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), PredictPromoteWinesPresenter.getWineSelected().getMostRecentVintage().getId()).execute();
                } else {
                    ArrayList<Long> customerIds = new ArrayList<>();
                    for (Customer customer : customers)
                        customerIds.add(customer.getId());

                    response = APISingleton.getService().predictPromote(customerIds, PredictPromoteWinesPresenter.getWineSelected().getMostRecentVintage().getId()).execute();
                }

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                // Only the first element of the response is used; an empty or failed response is
                // treated as an API error.
                if (response.isSuccessful() && response.body().size() > 0) {
                    PredictPromoteResponse predictPromoteResponse = response.body().get(0);
                    // A prediction with no customer ids shows the predict_promote_error snackbar
                    // instead of moving on.
                    if (predictPromoteResponse.getCustomer_ids().size() == 0) {
                        if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                            return;
                        handler.sendMessage(handler.obtainMessage(PREDICT_PROMOTE_FAIL));
                        return;
                    }

                    // A second call loads the full customer records for the predicted ids.
                    Response<ArrayList<Customer>> customersResponse = APISingleton.getService().getCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), predictPromoteResponse.getCustomer_ids()).execute();
                    if (customersResponse.isSuccessful()) {
                        predictPromoteResponse.setCustomers(customersResponse.body());
                        // Stored statically before the success message is posted, so the results
                        // screen finds it set.
                        setPredictPromoteResponse(predictPromoteResponse);
                    } else {
                        throw new APIException(customersResponse.errorBody());
                    }
                } else {
                    throw new APIException(response.errorBody());
                }

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                handler.sendMessage(handler.obtainMessage(PREDICT_PROMOTE_SUCCESS));
            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                // I/O failures post code 1.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }
}
