/*
 * Loads the selected channel's customers from the API into the local database, keeps a sorted,
 * header-grouped list of them for the view, and runs server-side searches. doFullLoad runs on the
 * pool and fetches pages through getCustomers when forced or when the channel was never loaded; it
 * then rebuilds allCustomers from the database. Searches run as separate tasks, and each new
 * search cancels the one before it. Worker threads reach the view only through the main-looper
 * handler, whose message codes map to view callbacks.
 */
package com.lorlerel.manager.sections.customers.profiles;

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

import retrofit2.Response;

public class ProfilesPresenter extends BasePresenter<ProfilesMvpView> {

    /**
     * The loaders replace this list whole rather than changing it in place; getAllCustomers
     * returns the current instance.
     */
    private ArrayList<Customer> allCustomers = new ArrayList<>();
    private static final int GET_CUSTOMERS_SUCCESS_FINAL = 102;
    private static final int GET_CUSTOMERS_SUCCESS = 101;
    private static final int SEARCH_COMPLETE = 100;
    /**
     * Caps page requests in flight at five. getCustomers also waits until all five permits are
     * back, which tells it that every page task has finished.
     */
    private Semaphore semaphore = new Semaphore(5);
    /**
     * Has a single permit, so page merges into allCustomers happen one at a time and no page
     * overwrites another's merge.
     */
    private Semaphore customersSemaphore = new Semaphore(1);
    private boolean keepLoading;
    private boolean error;
    private Future future;

    public ProfilesPresenter(ProfilesMvpView view) {
        super(view);
        // Runs on the main looper, so view callbacks happen on the UI thread. Codes 100 to 102 are
        // handled here; any other code, such as the error codes 0 and 1, goes only to the base
        // handler.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if(message.what == SEARCH_COMPLETE){
                    view.swapData((ArrayList<BaseRecyclerViewItem>)message.obj);
                }else if(message.what == GET_CUSTOMERS_SUCCESS){
                    view.showAllCurrentCustomerData();
                }else if(message.what == GET_CUSTOMERS_SUCCESS_FINAL){
                    // Only this final message ends the repeating-work state that doFullLoad began.
                    view.showAllCurrentCustomerData();
                    view.stopRepeatingWork();
                }
            }
        };

        view.showProgressIndicator();
        doFullLoad(false);
    }

    public ArrayList<Customer> getAllCustomers(){
        return allCustomers;
    }

    public void doFullLoad(final boolean forceLoad){
        view.startRepeatingWork();
        threadPoolExecutor.execute(() -> {
            try {

                // The flag is kept per channel id. After the first load, a forced load stores
                // pages only in the database because addToAll is false, and the list is then
                // rebuilt from the database below.
                boolean hasCalledCustomers = Tools.getSharedPreferences().getBoolean("hasCalledCustomers" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), false);
                if(forceLoad || !hasCalledCustomers) {
                    getCustomers(!hasCalledCustomers);
                }
                // This line runs only if getCustomers did not throw, so a failed first load leaves
                // the flag false and the next load tries again.
                Tools.getSharedPreferences().edit().putBoolean("hasCalledCustomers"+Tools.getSharedPreferences().getLong("selectedChannelId", 0), true).apply();

                DBHelper.getInstance().openDatabase();
                allCustomers = Customer.addHeadersToCustomers(Customer.sortCustomers(DBHelper.getInstance().getCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0))));
                DBHelper.getInstance().closeDatabase();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.obtainMessage(GET_CUSTOMERS_SUCCESS_FINAL).sendToTarget();

            } catch (IOException | InterruptedException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(1));
                    e.printStackTrace();
                }
            }
        });
    }

    public void getCustomers(final boolean addToAll) throws InterruptedException, IOException {
        keepLoading = true;
        error = false;
        // Offsets go up in steps of 100 from 0 to 1000, so at most eleven pages of 100 (1100
        // customers) are requested. After offset 900 the check passes once more and 1000 is
        // fetched; then 1000 < 1000 ends the loop. A failed page also ends it early.
        int offset = -100;
        while(offset < 1000 && !error) {
            // Blocks while five requests are already running.
            semaphore.acquire();
            offset += 100;
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                // Gives back the permit just taken before giving up.
                semaphore.release();
                throw new InterruptedException();
            }
            final int offsetValue = offset;
            threadPoolExecutor.execute(() -> {
                try {
                    Response<ArrayList<Customer>> response = APISingleton.getService().getCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0), offsetValue, 100).execute();
                    if (!response.isSuccessful()) {
                        throw new APIException(response.errorBody());
                    }
                    ArrayList<Customer> newCustomers = response.body();
                    if (newCustomers.size() == 0 || newCustomers.size() != 100) {
                        keepLoading = false;
                    }
                    DBHelper.getInstance().openDatabase();
                    for (Customer customer : newCustomers) {
                        DBHelper.getInstance().updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer);
                    }
                    DBHelper.getInstance().closeDatabase();

                    if (!addToAll) {
                        return;
                    }

                    customersSemaphore.acquire();
                    // Merges into a copy and then swaps it in, so the list the view holds is not
                    // changed during a merge.
                    ArrayList<Customer> merged = new ArrayList<>(allCustomers);
                    merged.addAll(newCustomers);
                    Customer.addHeadersToCustomers(Customer.sortCustomers(merged));
                    allCustomers = merged;
                    customersSemaphore.release();

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }

                    // Lets the view show the partial list while later pages are still loading.
                    handler.obtainMessage(GET_CUSTOMERS_SUCCESS).sendToTarget();
                } catch (APIException | IOException | InterruptedException e) {
                    error = true;
                } finally {
                    // Runs in every outcome; the wait below depends on every permit coming back.
                    semaphore.release();
                }
            });
        }
        // Polls every 100 ms until all five permits are free, meaning every page task has ended.
        // Any page failure is then reported to doFullLoad as an IOException.
        while(semaphore.availablePermits() != 5){
            Thread.sleep(100);
        }
        if(error){
            throw new IOException();
        }
    }

    public void searchCustomers(final String searchString){
        view.showProgressIndicator();
        if(future != null){
            // Interrupts the previous search; its interrupt checks then drop its result.
            future.cancel(true);
        }
        future = threadPoolExecutor.submit( () -> {
            try {
                Response<ArrayList<Customer>> response = APISingleton.getService().searchCustomers(Tools.getSharedPreferences().getLong("selectedChannelId", 0), searchString).execute();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                // Found customers are also written to the database, so local records follow the
                // server's latest data.
                if(!response.isSuccessful()){
                    throw new APIException(response.errorBody());
                }
                DBHelper.getInstance().openDatabase();
                //Update all customer records with current results
                for(Customer customer: response.body()){
                    DBHelper.getInstance().updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer);
                }
                DBHelper.getInstance().closeDatabase();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, Customer.addHeadersToCustomers(Customer.sortCustomers(response.body()))));

            }catch (APIException e) {
                // An API error is posted as code 0 with its message. An I/O failure is posted as
                // code 1 unless the search was cancelled or the pool was shut down.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            }catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    @Override
    public void pulledToRefresh() {
        doFullLoad(true);
    }
}
