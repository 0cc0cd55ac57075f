/*
 * Loads, edits and deletes a customer's parameters for the selected channel, keeping a local
 * database copy in step with the API. Each public action runs its network and database work on
 * threadPoolExecutor, then posts results to a main-looper handler that updates the view. A full
 * load first refreshes the channel's tags into the shared static customerTags, then the customer's
 * parameters. Each is fetched from the API only the first time, tracked by preference flags, or on
 * pull-to-refresh; otherwise it is read from the database. Edits and deletes call the API, change
 * one database row, and re-send the whole sorted parameter list.
 */
package com.lorlerel.manager.sections.customers.parameters;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerParameter;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ParametersPresenter extends BasePresenter<ParametersMvpView> {
    private Customer customer;
    /**
     * Handler message codes: GET_TAGS_SUCCESS carries the sorted parameter list in msg.obj, and
     * SCROLL_TO_TOP carries nothing; failures are sent as codes 0 and 1 instead.
     */
    private static final int GET_TAGS_SUCCESS = 100;
    private static final int SCROLL_TO_TOP = 101;
    /**
     * Static, so the tags from the latest full load of any instance are visible through
     * getCustomerTags; it stays null until a load reaches the database read.
     */
    private static ArrayList<CustomerTag> customerTags;

    public ParametersPresenter(Customer customer, ParametersMvpView view) {
        super(view);
        this.customer = customer;
        // The handler runs on the main looper, so these view calls happen on the UI thread
        // although results come from pool threads; the base handling runs first for every message,
        // including codes 0 and 1, which this subclass does not check.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == GET_TAGS_SUCCESS) {
                    view.swapData((ArrayList) msg.obj);
                    view.stopRepeatingWork();
                } else if (msg.what == SCROLL_TO_TOP) {
                    view.scrollToTop();
                }
            }
        };
        // Construction starts a load at once, so the view must be ready to show progress and
        // receive messages when the presenter is built.
        view.showProgressIndicator();
        doFullLoad(false);
    }

    /**
     * With false, the API is called only for data not fetched before: tags once per channel id,
     * parameters once per customer id; later calls read only the database. With true, both are
     * refetched and their tables rebuilt. Example: channel 7 fetched before, customer 42 not,
     * gives tags from the database and parameters from the API.
     */
    public void doFullLoad(boolean isPulledToRefresh) {
        view.startRepeatingWork();
        threadPoolExecutor.execute(() -> {
            try {
                // The flag key is the prefix plus the channel id, e.g. "hasCalledCustomerTags7"; a
                // missing key reads as false, so a new channel triggers a fetch.
                if (isPulledToRefresh || !Tools.getSharedPreferences().getBoolean("hasCalledCustomerTags" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), false)) {
                    Response<ArrayList<CustomerTag>> response = APISingleton.getService().getCustomerTags(Tools.getSharedPreferences().getLong("selectedChannelId", 0)).execute();
                    if (response.isSuccessful()) {
                        Tools.getSharedPreferences().edit().putBoolean("hasCalledCustomerTags" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), true).commit();

                        ArrayList<CustomerTag> newCustomerTags = response.body();
                        DBHelper.getInstance().openDatabase();
                        // The channel's old tags are deleted before the response is inserted, so
                        // tags the server no longer returns do not stay in the table.
                        DBHelper.getInstance().deleteCustomerTags(Tools.getSharedPreferences().getLong("selectedChannelId", 0));
                        for (CustomerTag cT : newCustomerTags) {
                            DBHelper.getInstance().updateCustomerTagsTable(cT);
                        }
                        DBHelper.getInstance().closeDatabase();
                    } else {
                        throw new APIException(response.errorBody());
                    }
                }

                DBHelper.getInstance().openDatabase();
                // Tags are stored before the parameters are posted, so by the time the view gets
                // the list, getCustomerTags already returns this channel's tags.
                customerTags = CustomerTag.sortCustomerTags(DBHelper.getInstance().getCustomerTags(Tools.getSharedPreferences().getLong("selectedChannelId", 0)));
                DBHelper.getInstance().closeDatabase();
                
                if (isPulledToRefresh || !Tools.getSharedPreferences().getBoolean("hasCalledCustomerParameters" + customer.getId(), false)) {
                    Response<ArrayList<CustomerParameter>> response = APISingleton.getService().getCustomerParameters(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer.getId(), 0, 9999).execute();
                    if (response.isSuccessful()) {
                        Tools.getSharedPreferences().edit().putBoolean("hasCalledCustomerParameters" + customer.getId(), true).commit();

                        ArrayList<CustomerParameter> customerParameters = response.body();
                        DBHelper.getInstance().openDatabase();
                        DBHelper.getInstance().deleteCustomerParameters(customer.getId());
                        for (CustomerParameter cP : customerParameters) {
                            DBHelper.getInstance().updateCustomerParametersTable(cP, customer);
                        }
                        DBHelper.getInstance().closeDatabase();
                    } else {
                        throw new APIException(response.errorBody());
                    }
                }

                DBHelper.getInstance().openDatabase();
                ArrayList<CustomerParameter> sortedCustomerParameters = CustomerParameter.sortCustomerParameters(DBHelper.getInstance().getCustomerParameters(customer.getId()));
                DBHelper.getInstance().closeDatabase();

                // Thread.interrupted also clears the interrupt flag; either condition means the
                // task was cancelled, so nothing is posted.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.obtainMessage(GET_TAGS_SUCCESS, sortedCustomerParameters).sendToTarget();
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

    /**
     * An id above 0 edits that parameter; any other id posts it as new. The body takes key_name
     * and value from the parameter and key_id from selectedTag. Example: id 0 goes to
     * postCustomerParameter, then the list is re-sent and SCROLL_TO_TOP follows.
     */
    public void editCustomerParameter(CustomerTag selectedTag, CustomerParameter customerParameter) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                JsonObject object = new JsonObject();
                object.addProperty("key_name", customerParameter.getKey_name());
                object.addProperty("value", customerParameter.getValue());
                object.addProperty("key_id", selectedTag.getId());

                Response<CustomerParameter> response;
                if(customerParameter.getId() > 0) {
                    response = APISingleton.getService().editCustomerParameter(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer.getId(), customerParameter.getId(), object).execute();
                } else {
                    response = APISingleton.getService().postCustomerParameter(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer.getId(), object).execute();
                }
                if (response.isSuccessful()) {
                    CustomerParameter cP = response.body();
                    DBHelper.getInstance().openDatabase();
                    // The parameter returned by the server is stored, not the local argument, so
                    // an id assigned by the server reaches the database.
                    DBHelper.getInstance().updateCustomerParametersTable(cP, customer);
                    ArrayList<CustomerParameter> sortedCustomerParameters = CustomerParameter.sortCustomerParameters(DBHelper.getInstance().getCustomerParameters(customer.getId()));
                    DBHelper.getInstance().closeDatabase();

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }
                    handler.obtainMessage(GET_TAGS_SUCCESS, sortedCustomerParameters).sendToTarget();
                    // Both messages go to the same looper in order, so the list is swapped before
                    // the scroll; only a newly posted parameter triggers it.
                    if(customerParameter.getId() <= 0) {
                        handler.obtainMessage(SCROLL_TO_TOP).sendToTarget();
                    }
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

    /**
     * The local row is removed only after the server confirms, so a failed call leaves the
     * database unchanged.
     */
    public void deleteCustomerParameter(CustomerParameter customerParameter) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                Response<ResponseBody> response = APISingleton.getService().deleteCustomerParameter(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer.getId(), customerParameter.getId()).execute();
                if (response.isSuccessful()) {
                    DBHelper.getInstance().openDatabase();
                    DBHelper.getInstance().deleteCustomerParameter(customerParameter.getId());
                    ArrayList<CustomerParameter> sortedCustomerParameters = CustomerParameter.sortCustomerParameters(DBHelper.getInstance().getCustomerParameters(customer.getId()));
                    DBHelper.getInstance().closeDatabase();

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }
                    handler.obtainMessage(GET_TAGS_SUCCESS, sortedCustomerParameters).sendToTarget();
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

    @Override
    public void pulledToRefresh() {
        doFullLoad(true);
    }

    /**
     * Returns the shared static list, which reflects the latest load of any presenter, not only
     * this one.
     */
    public static ArrayList<CustomerTag> getCustomerTags() {
        return customerTags;
    }
}
