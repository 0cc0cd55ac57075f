/*
 * Loads a channel's customers from the paged API into the local database and a sorted, headed
 * in-memory list, searches customers remotely, and turns selected customers into a predicted order
 * of wines. Work runs on threadPoolExecutor, and results go as message codes to a main-looper
 * handler that calls the view. The constructor shows progress and starts doFullLoad right away.
 * predictOrder chains prediction, tag and wine requests and links orderings, tags, vintages and
 * wines. It depends on a collection already chosen in PredictOrderCollectionsPresenter and stores
 * the sorted wines in a static field.
 */
package com.lorlerel.manager.sections.customers.productrecs.customers;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewHeader;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineSortType;
import com.lorlerel.manager.sections.customers.productrecs.collections.PredictOrderCollectionsPresenter;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import retrofit2.Response;

public class PredictOrderCustomersPresenter extends BasePresenter<PredictOrderCustomersMvpView> {

    /**
     * These four codes are handled here; codes 0 and 1, sent on failures, are left to BaseHandler
     * through super.handleMessage.
     */
    private static final int SEARCH_COMPLETE = 100;
    private static final int GET_CUSTOMERS_SUCCESS = 101;
    private static final int PREDICT_ORDER_SUCCESS = 102;
    private static final int GET_CUSTOMERS_SUCCESS_FINAL = 103;

    /**
     * Static, so it outlives this presenter and is read through getPredictOrderWines; the
     * constructor resets it to null.
     */
    private static ArrayList<Wine> predictOrderWines;

    /**
     * Replaced with a new list rather than changed in place; the fragment reads it through
     * getAllCustomers.
     */
    private ArrayList<Customer> allCustomers = new ArrayList<>();

    /**
     * Five permits cap how many customer pages are fetched at once; getCustomers waits until all
     * five are back.
     */
    private Semaphore semaphore;
    /**
     * One permit, so page workers merge their results into allCustomers one at a time.
     */
    private Semaphore customersSemaphore;

    private Future future;

    /**
     * Set by page workers and read by the loop in getCustomers to stop issuing pages.
     */
    private boolean error;
    private boolean keepLoading;

    public PredictOrderCustomersPresenter(final PredictOrderCustomersMvpView predictOrderCustomersMvpView) {
        super(predictOrderCustomersMvpView);
        setPredictOrderWines(null);
        semaphore = new Semaphore(5);
        customersSemaphore = new Semaphore(1);

        handler = new BaseHandler(Looper.getMainLooper(), predictOrderCustomersMvpView) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == SEARCH_COMPLETE) {
                    predictOrderCustomersMvpView.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
                } else if (msg.what == GET_CUSTOMERS_SUCCESS) {
                    predictOrderCustomersMvpView.showAllCurrentCustomerData();
                } else if (msg.what == PREDICT_ORDER_SUCCESS) {
                    predictOrderCustomersMvpView.predictOrderSuccess();
                } else if (msg.what == GET_CUSTOMERS_SUCCESS_FINAL) {
                    predictOrderCustomersMvpView.showAllCurrentCustomerData();
                    predictOrderCustomersMvpView.stopRepeatingWork();
                }
            }
        };

        predictOrderCustomersMvpView.showProgressIndicator();
        doFullLoad(false);
    }

    public static ArrayList<Wine> getPredictOrderWines() {
        return predictOrderWines;
    }

    public static void setPredictOrderWines(ArrayList<Wine> predictOrderWines) {
        PredictOrderCustomersPresenter.predictOrderWines = predictOrderWines;
    }

    public void doFullLoad(boolean ignoreApiCalled) {
        threadPoolExecutor.execute(() -> {
            try {

                // The key includes the selected channel id (default 0), e.g. channel 42 gives
                // "hasCalledCustomers42", so each channel's first load is tracked separately.
                boolean hasCalled = Tools.getSharedPreferences().getBoolean("hasCalledCustomers" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), false);

                // First visit pages with a cap, refresh pages without one, and a later visit
                // without refresh skips the network and reads only the database.
                if (ignoreApiCalled || !hasCalled) {
                    getCustomers(!hasCalled);
                }

                // Reached only when getCustomers returned normally or was skipped; a failed load
                // throws past this, so the next visit retries.
                Tools.getSharedPreferences().edit()
                        .putBoolean("hasCalledCustomers" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), true)
                        .apply();

                DBHelper.getInstance().openDatabase();
                // The final list is rebuilt from the database, not the fetched pages, so it also
                // includes customers stored earlier, e.g. by searches.
                allCustomers = Customer.sortCustomers(DBHelper.getInstance().getCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0)));
                allCustomers = Customer.addHeadersToCustomers(allCustomers);
                DBHelper.getInstance().closeDatabase();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                // Posted only if the task was neither interrupted nor shut down.
                handler.obtainMessage(GET_CUSTOMERS_SUCCESS_FINAL).sendToTarget();

            } catch (IOException | InterruptedException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                // Any load failure posts code 1 for BaseHandler.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });


    }

    /**
     * Issues page requests of 50 on worker threads, each holding a semaphore permit. It stops
     * issuing when a short page clears keepLoading, a worker sets error, or on a first call once
     * allCustomers holds 1000 entries. Then it waits for all workers and throws IOException if any
     * failed. Since up to five requests run ahead, pages past the end may be requested; they come
     * back empty.
     */
    public void getCustomers(boolean firstCall) throws InterruptedException, IOException {
        keepLoading = true;
        error = false;
        // Starts one page below zero so the first increment requests offset 0, then 50, 100 and so
        // on.
        int offset = -50;
        // Pages of 50, at most 5 requests in flight at once
        while ((!firstCall || allCustomers.size() < 1000) && !error && keepLoading) {
            // Blocks while five pages are in flight, so the flags are checked again only after one
            // finishes.
            semaphore.acquire();
            offset += 50;

            // The permit just taken is returned before throwing, so the count stays correct.
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                semaphore.release();
                throw new InterruptedException();
            }

            final int finalOffset = offset;

            threadPoolExecutor.execute(() -> {
                try {
                    Response<ArrayList<Customer>> response = APISingleton.getService().getCustomers(
                            Tools.getSharedPreferences().getLong("selectedChannelId", 0), finalOffset, 50)
                            .execute();

                    if (response.isSuccessful()) {

                        ArrayList<Customer> customers = response.body();

                        // Any page under 50 rows, including an empty one, marks the end. With 120
                        // customers, offsets 0 and 50 return 50 each and offset 100 returns 20,
                        // which stops the loop.
                        if (customers.size() == 0 || customers.size() != 50) {
                            keepLoading = false;
                        }

                        DBHelper.getInstance().openDatabase();

                        for (Customer customer : customers) {
                            DBHelper.getInstance().updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer);
                        }

                        DBHelper.getInstance().closeDatabase();

                        // Only the first load merges pages into memory, so the list grows on
                        // screen while loading. A refresh writes only to the database and
                        // doFullLoad rebuilds afterwards.
                        if (firstCall && allCustomers.size() < 1000) {
                            customersSemaphore.acquire();
                            // A merged copy is sorted, given headers and swapped in, instead of
                            // changing the list the adapter may be showing.
                            ArrayList<Customer> merged = new ArrayList<>(allCustomers);
                            merged.addAll(customers);
                            allCustomers = Customer.addHeadersToCustomers(Customer.sortCustomers(merged));
                            customersSemaphore.release();
                            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                                return;
                            }

                            handler.obtainMessage(GET_CUSTOMERS_SUCCESS).sendToTarget();
                        }

                    } else {
                        // Sets error before throwing; the catch below sets it again for network
                        // and interruption failures too.
                        error = true;
                        throw new APIException(response.errorBody());
                    }


                } catch (APIException | IOException | InterruptedException e) {
                    error = true;
                } finally {
                    // Returns the permit on every path, which the final wait relies on.
                    semaphore.release();
                }
            });

        }


        // Polls every 100 ms until all five permits are back, meaning every scheduled page task
        // has ended.
        while (semaphore.availablePermits() != 5) {
            Thread.sleep(100);
        }

        // Turns a worker failure into an exception, so doFullLoad skips setting the channel flag.
        if (error) {
            throw new IOException();
        }
    }

    /**
     * Returns the current reference, which background merges and doFullLoad may replace later.
     */
    public ArrayList<Customer> getAllCustomers() {
        return allCustomers;
    }

    @Override
    public void pulledToRefresh() {
        // Forces network paging even when this channel was already loaded.
        doFullLoad(true);
    }

    /**
     * Searches the server for a term, stores the matches in the database, and posts them sorted
     * with headers as SEARCH_COMPLETE. Each call cancels the previous search with interruption, so
     * only the latest term's results are normally posted.
     */
    public void searchCustomers(String searchTerm) {
        view.showProgressIndicator();
        if (future != null) {
            future.cancel(true);
        }
        future = threadPoolExecutor.submit(() -> {
            try {
                Response<ArrayList<Customer>> response = APISingleton.getService().searchCustomers(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0),
                        searchTerm).execute();

                // A search cancelled during the blocking request stops here without touching the
                // database.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                if (response.isSuccessful()) {
                    DBHelper.getInstance().openDatabase();

                    for (Customer customer : response.body()) {
                        DBHelper.getInstance().updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer);
                    }

                    DBHelper.getInstance().closeDatabase();

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }

                    ArrayList<Customer> customers = Customer.sortCustomers(response.body());
                    customers = Customer.addHeadersToCustomers(customers);
                    handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, customers));
                } else {
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
                // Server errors post code 0 with the exception message; network errors post code 1
                // unless the search was cancelled.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs the prediction for the selected customers, then fetches the predicted tags and their
     * wines. It stores the linked, group-sorted wines before posting PREDICT_ORDER_SUCCESS. Any
     * unsuccessful response becomes an APIException, posted as code 0 with its message.
     */
    public void predictOrder(final ArrayList<Customer> selectedCustomers) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                ArrayList<Long> customerIds = new ArrayList<>();
                for (Customer customer : selectedCustomers) {
                    customerIds.add(customer.getId());
                }

                Response<Collection.Version> response = APISingleton.getService().predictOrder(customerIds, PredictOrderCollectionsPresenter.getCollectionSelected().getId(), 1, 1, 0).execute();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<Long> tagIds = new ArrayList<>();
                    ArrayList<Collection.Version.Group.Ordering> orderings = new ArrayList<>();
                    Collection.Version version = response.body();

                    // Flattens the orderings of all groups and records each ordering's group id,
                    // which is used later to find its group name.
                    for (Collection.Version.Group group : version.getGroups()) {
                        for (Collection.Version.Group.Ordering ordering : group.getOrderings()) {
                            tagIds.add(ordering.getCollectionVintageTagId());
                            orderings.add(ordering);
                            ordering.setGroupId(group.getId());
                        }
                    }

                    // An empty prediction reports success at once, and predictOrderWines keeps its
                    // earlier value, null after construction.
                    if (tagIds.size() == 0) {
                        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                            return;
                        }

                        handler.sendMessage(handler.obtainMessage(PREDICT_ORDER_SUCCESS));
                        return;
                    }

                    Response<ArrayList<Tag>> tagsResponse = APISingleton.getService().getTags(PredictOrderCollectionsPresenter.getCollectionSelected().getId(), tagIds).execute();

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }

                    if (tagsResponse.isSuccessful()) {
                        ArrayList<Tag> tags = tagsResponse.body();
                        DBHelper.getInstance().openDatabase();
                        ArrayList<Long> vintageIds = new ArrayList<>();
                        // Each tag is linked to the first ordering with the same tag id, stored in
                        // the tag table and linked both ways; break stops at that first match.
                        for (Tag tag : tags) {
                            for (Collection.Version.Group.Ordering ordering : orderings) {
                                if (ordering.getCollectionVintageTagId() == tag.getId()) {
                                    DBHelper.getInstance().updateTagTable(0, ordering, tag);
                                    ordering.setTag(tag);
                                    tag.setOrdering(ordering);
                                    break;
                                }
                            }

                            // Each tag's vintage id is collected, matched or not, to request the
                            // wines.
                            vintageIds.add(tag.getVintageId());
                        }

                        DBHelper.getInstance().closeDatabase();

                        Response<ArrayList<Wine>> winesResponse = APISingleton.getService().getWines(vintageIds).execute();

                        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                            return;
                        }

                        if (winesResponse.isSuccessful()) {
                            ArrayList<Wine> wines = winesResponse.body();
                            DBHelper.getInstance().openDatabase();

                            // Each wine is stored, and every tag whose vintage id matches one of
                            // the wine's vintages is linked to that vintage. That tag's ordering
                            // also sets the wine's group and header. When several tags match one
                            // wine, the last match wins.
                            for (Wine wine : wines) {
                                DBHelper.getInstance().updateWineTable(wine);
                                for (Vintage vintage : wine.getVintages()) {
                                    vintage.setWine(wine);
                                    for (Tag tag : tags) {
                                        if (vintage.getId() == tag.getVintageId()) {
                                            vintage.addTag(tag);
                                            tag.setVintage(vintage);
                                            Collection.Version.Group group = version.getGroupWithId(tag.getOrdering().getGroupId());
                                            BaseRecyclerViewHeader header = new BaseRecyclerViewHeader(R.drawable.ic_bottle_black, group.getName());
                                            wine.setWineGroup(new Wine.WineGroup(group, tag.getOrdering()));
                                            wine.setHeader(header);
                                        }
                                    }
                                }
                            }
                            DBHelper.getInstance().closeDatabase();
                            // Stored before the success message is posted, so the results screen
                            // can read it right away.
                            setPredictOrderWines(Wine.sortWines(wines, WineSortType.GROUP));
                        } else {
                            throw new APIException(winesResponse.errorBody());
                        }
                    } else {
                        throw new APIException(tagsResponse.errorBody());
                    }
                } else {
                    throw new APIException(response.errorBody());
                }


                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(PREDICT_ORDER_SUCCESS));
            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                // Network failures anywhere in the chain post code 1.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }
}
