/*
 * Loads one customer's purchase history for the view. On the first load for a customer, tracked by
 * a shared-preferences flag, or on a forced refresh, it pages purchase tags from the server 50 at
 * a time with up to five requests in flight. It stores each page's tags and their wines in the
 * local database. It then reads the whole history back from the database, sorts it, adds headers
 * and posts a message that a main-looper handler turns into view callbacks. allTags is shared
 * between worker threads and the view, and keepLoading and error are shared between the paging
 * loop and its request tasks.
 */
package com.lorlerel.manager.sections.customers.purchases;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import retrofit2.Response;

public class PurchasesPresenter extends BasePresenter<PurchasesMvpView> {

    private static final int GET_PURCHASES_SUCCESS = 100;

    /**
     * Volatile because worker threads replace the whole list while the main thread reads it
     * through getAllTags; each update assigns a new list instead of changing this one.
     */
    private volatile ArrayList<Tag> allTags = new ArrayList<>();
    /**
     * Written by request tasks and read by the paging loop: keepLoading turns false on a short or
     * empty page, and error turns true on any failure; either one stops new pages.
     */
    private boolean keepLoading, error;
    private Semaphore semaphore;
    private Semaphore purchasesSemaphore;
    private Customer customer;


    // Constructor

    public PurchasesPresenter(Customer customer, PurchasesMvpView view) {
        super(view);
        this.customer = customer;

        // Five permits cap the number of page requests running at once, and getting all five back
        // is how the loop knows every request has finished.
        this.semaphore = new Semaphore(5);
        // A single permit makes merges into allTags run one at a time, so two pages finishing
        // together cannot overwrite each other's tags.
        this.purchasesSemaphore = new Semaphore(1);

        // Bound to the main looper so the view callbacks run on the UI thread; a success message
        // both shows the data and stops the repeating-work indicator that doFullLoad started.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == GET_PURCHASES_SUCCESS) {
                    view.showAllCurrentCustomerData();
                    view.stopRepeatingWork();
                }
            }
        };

        view.showProgressIndicator();
        // The first load is not forced, so the server is only paged if this customer's history has
        // never been fetched on this device.
        doFullLoad(false);
    }

    public ArrayList<Tag> getAllTags() {
        return allTags;
    }


    // Data Updates

    public void doFullLoad(final boolean forceRefresh) {
        view.startRepeatingWork();

        threadPoolExecutor.execute(() -> {
            try {
                // The flag is kept per customer: for customer id 42 the key is
                // "hasCalledCustomerHistory42".
                final boolean isFirstTime = !Tools.getSharedPreferences().getBoolean("hasCalledCustomerHistory" + customer.getId(), false);

                if (forceRefresh || isFirstTime) {
                    // isFirstTime doubles as showOnUIThread: with an empty local history each page
                    // is shown as it arrives, while a forced refresh keeps the current list until
                    // the final database read.
                    getCustomerHistory(isFirstTime);
                }

                // This is reached only if paging returned normally; a thrown exception skips it,
                // so a failed first fetch is tried again next time.
                Tools.getSharedPreferences().edit().putBoolean("hasCalledCustomerHistory" + customer.getId(), true).apply();

                // Get all current customer wines
                DBHelper.getInstance().openDatabase();

                ArrayList<Tag> unsortedTags = DBHelper.getInstance().getPurchaseHistoryWines(customer.getId());
                ArrayList<Tag> sortedTags = Tag.sortTags(unsortedTags);
                // The database, not the merged pages, is the final source: this replaces allTags,
                // including anything merged in during paging.
                allTags = Tag.addHeadersToTags(sortedTags);

                DBHelper.getInstance().closeDatabase();


                // Thread.interrupted also clears the interrupt flag; a cancelled load ends without
                // touching the view.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.obtainMessage(GET_PURCHASES_SUCCESS).sendToTarget();

            } catch (IOException | InterruptedException exception) {
                // Errors are reported only when the load was not cancelled, so a shut-down pool
                // posts nothing.
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    // send error message
                    handler.sendMessage(handler.obtainMessage(1));
                    exception.printStackTrace();
                }
            }
        });
    }

    public void getCustomerHistory(final boolean showOnUIThread) throws InterruptedException, IOException {

        keepLoading = true;
        error = false;

        // Starting at -50 makes the first page skip 0, then 50, 100 and so on.
        int skip = -50;
        while (keepLoading && !error) {

            // Blocks when five pages are already in flight, until one task releases its permit.
            semaphore.acquire();

            // Pages can be issued past the end before any task clears keepLoading; with 120 tags,
            // skips 150 and 200 may go out and simply come back empty.
            skip += 50;

            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                return;
            }

            // A final copy is needed for the lambda, since skip keeps changing in the loop.
            final int skipSave = skip;

            threadPoolExecutor.execute(() -> {
                try {
                    // Uses the saved channel id, or 0 if none is stored, and asks for 50 tags from
                    // the given offset.
                    Response<ArrayList<Tag>> tagsResponse = APISingleton.getService().getCustomerPurchases(
                            Tools.getSharedPreferences().getLong("selectedChannelId", 0),
                            customer.getId(), skipSave, 50
                    ).execute();

                    if (tagsResponse.isSuccessful()) {
                        final ArrayList<Tag> tags = tagsResponse.body();

                        if (tags.size() == 0) {
                            // End of tags from server
                            keepLoading = false;
                            // The finally block still releases the permit on this early return.
                            return;
                        } else if (tags.size() != 50) {
                            // This will be the last batch of tags from server
                            keepLoading = false;
                        }

                        // Update tags
                        DBHelper.getInstance().openDatabase();
                        ArrayList<Long> allVintageIds = new ArrayList<>();
                        for (Tag tag : tags) {
                            DBHelper.getInstance().updateTagTable(customer.getId(), null, tag);
                            // Vintage ids are collected so all wines for the page come in one
                            // request.
                            allVintageIds.add(tag.getVintageId());
                        }
                        DBHelper.getInstance().closeDatabase();

                        // Get wines
                        Response<ArrayList<Wine>> getWinesResponse = APISingleton.getService().getWines(allVintageIds).execute();
                        if (getWinesResponse.isSuccessful()) {
                            ArrayList<Wine> wines = getWinesResponse.body();

                            // Save wines
                            DBHelper.getInstance().openDatabase();
                            for (Wine wine : wines) {
                                DBHelper.getInstance().updateWineTable(wine);

                                // Distribute to each passed vintage
                                for (Vintage vintage : wine.getVintages()) {
                                    // Every vintage of each wine is linked back to the wine and to
                                    // each tag in this page with a matching vintage id, so the
                                    // tags carry their wine for display and clicks.
                                    vintage.setWine(wine); // Attach wine to vintage

                                    for (Tag tag : tags) {
                                        if (vintage.getId() == tag.getVintageId()) {
                                            vintage.addTag(tag);
                                            tag.setVintage(vintage); // Attach vintage to tag
                                        }
                                    }
                                }
                            }

                            DBHelper.getInstance().closeDatabase();
                        } else {
                            // Any non-success response becomes an exception, which the catch below
                            // turns into the error flag.
                            throw new APIException(getWinesResponse.errorBody());
                        }

                        if (!showOnUIThread) {
                            // When pages are not shown as they arrive, the database write is
                            // enough, because doFullLoad rereads everything afterwards.
                            return;
                        }

                        purchasesSemaphore.acquire();

                        // The merge builds a fresh list, so the list the adapter currently holds
                        // is never changed while it is on screen.
                        ArrayList<Tag> mergedTags = new ArrayList<>(allTags);
                        mergedTags.addAll(tags);

                        ArrayList<Tag> sortedTags = Tag.sortTags(mergedTags);
                        allTags = Tag.addHeadersToTags(sortedTags);

                        purchasesSemaphore.release();

                        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                            return;
                        }

                        handler.obtainMessage(GET_PURCHASES_SUCCESS).sendToTarget();
                    } else {
                        throw new APIException(tagsResponse.errorBody());
                    }

                } catch (IOException | InterruptedException | APIException e) { // Set error to true once to prevent endless loop
                    // The loop sees this before issuing its next page, and the wait below still
                    // lets in-flight tasks finish.
                    error = true;
                } finally {
                    // Releasing in finally guarantees the permit comes back on success, early
                    // return or failure, which the wait below depends on.
                    semaphore.release();
                }
            });
        }

        // Polls every 100 ms until all five permits are back, meaning no page task is still
        // running, so the database read that follows sees every stored page.
        while (semaphore.availablePermits() != 5) {
            Thread.sleep(100);
        }

        if (error) {
            // Any task failure surfaces as one IOException, so doFullLoad posts an error and
            // leaves the first-load flag unset.
            throw new IOException();
        }

    }

    @Override
    public void pulledToRefresh() {
        // Forcing the load pages the server again even when this customer's history was fetched
        // before.
        doFullLoad(true);
    }
}
