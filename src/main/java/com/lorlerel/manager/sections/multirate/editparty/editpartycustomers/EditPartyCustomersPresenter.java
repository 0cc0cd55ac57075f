/*
 * Loads a channel's customers into the local database and into allCustomers on pool threads, and
 * runs customer searches against the API. Results are posted to a main-looper handler, which calls
 * back into the view. The constructor starts a load right away. Customer pages are fetched in
 * parallel: a five-permit semaphore limits how many requests are in flight, and a one-permit
 * semaphore serializes merges into allCustomers. Shared flags set by workers stop the paging loop.
 * A new search cancels the previous one.
 */
package com.lorlerel.manager.sections.multirate.editparty.editpartycustomers;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import retrofit2.Call;
import retrofit2.Response;

public class EditPartyCustomersPresenter extends BasePresenter<EditPartyCustomersMvpView>
{

    private static final int SEARCH_COMPLETE = 100;
    private static final int GET_CUSTOMERS_SUCCESS = 101;

    /**
     * The running search task, kept so the next query can interrupt it.
     */
    private Future future;
    /**
     * Set to false by any worker that receives a page shorter than 50, which ends the dispatch
     * loop. It is shared across threads without locking.
     */
    private boolean keepLoading;
    private ArrayList<Customer> allCustomers = new ArrayList<>();
    /**
     * Five permits cap the number of concurrent page requests. getCustomers also treats all five
     * being free as the sign that every request has finished.
     */
    private Semaphore semaphore = new Semaphore(5);
    private Semaphore customersSemaphore = new Semaphore(1);

    private boolean error;

    public EditPartyCustomersPresenter(EditPartyCustomersMvpView view)
    {
        super(view);

        // Messages are dispatched on the main thread, and BaseHandler sees every message first.
        // Codes 100 and 101 get extra handling here. The codes 0 and 1 sent on failure get no
        // extra handling here.
        handler = new BaseHandler(Looper.getMainLooper(), view)
        {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                if (msg.what == SEARCH_COMPLETE)
                {
                    view.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
                }
                else if(msg.what == GET_CUSTOMERS_SUCCESS)
                {
                    view.showAllCurrentCustomerData();
                    view.stopRepeatingWork();
                }
            }
        };

        view.showProgressIndicator();
        doFullLoad(false);
    }

    public ArrayList<Customer> getAllCustomers()
    {
        return allCustomers;
    }

    /**
     * The API fetch runs only when forced or when this channel has never been loaded; the check
     * uses a per-channel flag, for example "hasCalledCustomers7" for channel 7. allCustomers is
     * then always replaced from the database, so a refresh also shows customers stored earlier.
     */
    public void doFullLoad(boolean forceLoad)
    {
        threadPoolExecutor.execute(() ->
        {
            try
            {
                SharedPreferences prefs = Tools.getSharedPreferences();
                String key = "hasCalledCustomers" + Tools.getSharedPreferences().getLong("selectedChannelId", 0);

                boolean hasLoaded = prefs.getBoolean(key, false);

                if (forceLoad || !hasLoaded)
                {
                    // On the first load for a channel, firstLoad is true and paging stops at about
                    // 1000 customers. A forced refresh of an already loaded channel fetches every
                    // page.
                    getCustomers(!hasLoaded);
                }

                // The flag is set only after getCustomers returns without throwing. A failed fetch
                // jumps to the catch block and leaves the channel marked as not loaded.
                Tools.getSharedPreferences().edit().putBoolean("hasCalledCustomers"
                                + Tools.getSharedPreferences().getLong("selectedChannelId", 0),
                        true).apply();

                DBHelper.getInstance().openDatabase();
                allCustomers = Customer.sortCustomers(DBHelper.getInstance().getCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0)));
                DBHelper.getInstance().closeDatabase();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                handler.obtainMessage(GET_CUSTOMERS_SUCCESS).sendToTarget();
            }
            catch (IOException | InterruptedException e)
            {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
                return;
            }
        });
    }

    public void getCustomers(boolean firstLoad) throws InterruptedException, IOException
    {
        error = false;
        keepLoading = true;
        // Starts one page below zero so the first request uses offset 0, followed by 50, 100 and
        // so on.
        int offset = -50;

        // Load pages of 50 in parallel, at most 5 requests at a time
        while ((!firstLoad || allCustomers.size() < 1000) && !error && keepLoading)
        {
            // Blocks while five requests are running, then dispatches the next page. Because
            // requests run ahead, pages past the end may already be in flight when keepLoading
            // turns false.
            semaphore.acquire();
            offset += 50;

            // The acquired permit is returned before throwing, so the permit count stays correct.
            if (Thread.interrupted() || threadPoolExecutor.isShutdown())
            {
                semaphore.release();
                throw new InterruptedException();
            }

            final int newOffset = offset;

            threadPoolExecutor.execute(() ->
            {
                try
                {
                    Call<ArrayList<Customer>> call = APISingleton.getService().getCustomers(Tools.getSharedPreferences().getLong(
                            "selectedChannelId", 0), newOffset, 50);
                    Response<ArrayList<Customer>> response = call.execute();

                    if (response.isSuccessful())
                    {
                        ArrayList<Customer> customers = response.body();

                        // A short or empty page marks the end of the data and stops further
                        // dispatch.
                        if (customers.size() == 0 || customers.size() != 50)
                        {
                            keepLoading = false;
                        }

                        DBHelper.getInstance().openDatabase();
                        for (Customer customer : customers)
                        {
                            DBHelper.getInstance().updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer);
                        }

                        DBHelper.getInstance().closeDatabase();

                        // Only a first load merges pages into memory and posts each merge, so the
                        // list on screen grows while paging continues. Pages arrive in any order,
                        // which is why the merged list is sorted again each time.
                        if (firstLoad && allCustomers.size() < 1000)
                        {
                            customersSemaphore.acquire();
                            // Builds a merged copy rather than adding to the current list, so
                            // callers holding the old list do not see it change.
                            ArrayList<Customer> merged = new ArrayList<>(allCustomers);
                            merged.addAll(customers);
                            allCustomers = Customer.sortCustomers(merged);
                            customersSemaphore.release();
                            if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                                return;

                            handler.obtainMessage(GET_CUSTOMERS_SUCCESS).sendToTarget();
                        }
                    }
                    else
                    {
                        throw new APIException(response.errorBody());
                    }
                }
                catch (APIException | IOException | InterruptedException e)
                {
                    error = true;
                }
                finally
                {
                    // Releases the permit in every case, which is what the final wait loop counts
                    // on.
                    semaphore.release();
                }
            });
        }

        // Wait until all page requests have finished
        while (semaphore.availablePermits() != 5)
        {
            Thread.sleep(100);
        }

        // A failure on any page is reported to doFullLoad as an IOException, after all requests
        // have finished.
        if (error)
            throw new IOException();
    }

    /**
     * Always forces a fetch. The page cap applies only if this channel has not been loaded before.
     */
    @Override
    public void pulledToRefresh()
    {
        doFullLoad(true);
    }

    public void searchCustomers(final String query)
    {
        view.showProgressIndicator();

        // Interrupts the previous search. Its checks after the network call and after the database
        // writes then drop its result, so only the latest query reaches the view.
        if (future != null)
            future.cancel(true);

        future = threadPoolExecutor.submit(() ->
        {
            try
            {
                Response<ArrayList<Customer>> response =
                        APISingleton.getService().searchCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0), query).execute();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                if (response.isSuccessful())
                {
                    ArrayList<Customer> customerResult = response.body();

                    DBHelper.getInstance().openDatabase();

                    for (Customer customer : customerResult)
                    {
                        DBHelper.getInstance().updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer);
                    }

                    DBHelper.getInstance().closeDatabase();

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;

                    handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, Customer.sortCustomers(customerResult)));
                }
                else
                {
                    throw new APIException(response.errorBody());
                }

            }
            catch (APIException e)
            {
                e.printStackTrace();
                // An API error is posted with what 0 and the exception message. A network error is
                // posted with what 1, unless the task was cancelled.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
            }
            catch (IOException e)
            {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1));
            }

        });
    }
}
