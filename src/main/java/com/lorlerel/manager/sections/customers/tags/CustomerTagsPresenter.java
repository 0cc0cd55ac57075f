/*
 * Keeps the customer tags of the channel stored under selectedChannelId in shared preferences (0
 * when unset) in step with the server. Each operation runs on threadPoolExecutor: a blocking
 * Retrofit call, then DBHelper writes, then the channel's tags are read back from the database and
 * sorted. The result is posted to a main-looper handler, which calls the view. Creating a
 * presenter starts a load at once. doFullLoad goes to the network only when forced or on a
 * channel's first load, and otherwise reads the database. The static fields hold the newest
 * presenter and per-tag maps shared across instances.
 */
package com.lorlerel.manager.sections.customers.tags;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CustomerTagsPresenter extends BasePresenter<CustomerTagsMvpView> {

    /**
     * Message codes for the handler; each success path sends one of these.
     */
    private static final int GET_TAGS_SUCCESS = 100;
    private static final int COUNT_UPDATED = 101;
    private static final int SCROLL_TO_TOP = 102;

    /**
     * Overwritten by each constructor, so it refers to the most recently created presenter.
     */
    private static CustomerTagsPresenter customerTagsPresenter;
    /**
     * Static, so shared by every presenter and kept across them; keyed by tag id.
     */
    private static HashMap<Long, Boolean> calledCountMap = new HashMap<>();
    /**
     * Maps each tag id to the count returned by getCustomerTagCount, and is written only on the
     * main thread through handler.post.
     */
    private static HashMap<Long, Integer> finishedCallMap = new HashMap<>();

    public CustomerTagsPresenter(final CustomerTagsMvpView view) {
        super(view);

        customerTagsPresenter = this;

        // super.handleMessage sees every message first. Codes 0 and 1, sent by the failure paths,
        // have no branch here.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                if (message.what == GET_TAGS_SUCCESS) {
                    // obj is always the sorted list read from the database in this class.
                    view.swapData((ArrayList<BaseRecyclerViewItem>) message.obj);
                    // Pairs with startRepeatingWork at the start of doFullLoad.
                    view.stopRepeatingWork();
                } else if (message.what == COUNT_UPDATED) {
                    view.notifyDatasetChanged();
                } else if (message.what == SCROLL_TO_TOP) {
                    view.scrollToTop();
                }
            }
        };

        // The first load is unforced, so a channel fetched before is shown from the database
        // without a network call.
        view.showProgressIndicator();
        doFullLoad(false);
    }

    public static CustomerTagsPresenter getCustomerTagsPresenter() {
        return customerTagsPresenter;
    }

    public static HashMap<Long, Boolean> getCalledCountMap() {
        return calledCountMap;
    }

    public static HashMap<Long, Integer> getFinishedCallMap() {
        return finishedCallMap;
    }

    public void doFullLoad(boolean force) {
        view.startRepeatingWork();

        threadPoolExecutor.execute(() -> {
            try {
                // The flag key is per channel: for selectedChannelId 42 it is
                // hasCalledCustomerTags42. The flag is set only after a successful fetch, so a
                // failed fetch is retried on the next load.
                if (force || !Tools.getSharedPreferences().getBoolean("hasCalledCustomerTags" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), false)) {
                    Call<ArrayList<CustomerTag>> getTagsCall = APISingleton.getService().getCustomerTags(Tools.getSharedPreferences().getLong("selectedChannelId", 0));
                    Response<ArrayList<CustomerTag>> getTagsResponse = getTagsCall.execute();

                    if (!getTagsResponse.isSuccessful()) {
                        throw new APIException(getTagsResponse.errorBody());
                    } else {
                        // commit writes synchronously on this background thread, before the
                        // database is touched.
                        Tools.getSharedPreferences().edit().putBoolean("hasCalledCustomerTags" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), true).commit();

                        ArrayList<CustomerTag> customerTagArrayList = getTagsResponse.body();

                        DBHelper.getInstance().openDatabase();
                        // The channel's rows are removed before the server's list is written, so
                        // tags deleted on the server also vanish locally.
                        DBHelper.getInstance().deleteCustomerTags(Tools.getSharedPreferences().getLong("selectedChannelId", 0));
                        for (CustomerTag customerTag : customerTagArrayList) {
                            DBHelper.getInstance().updateCustomerTagsTable(customerTag);
                        }
                        DBHelper.getInstance().closeDatabase();
                    }
                }

                DBHelper.getInstance().openDatabase();
                // Both the fetched and the cached paths end here, so the view always receives the
                // database copy, sorted by CustomerTag.sortCustomerTags.
                ArrayList<CustomerTag> sortedCustomerTag = CustomerTag.sortCustomerTags(DBHelper.getInstance().getCustomerTags(Tools.getSharedPreferences().getLong("selectedChannelId", 0)));
                DBHelper.getInstance().closeDatabase();

                // Nothing is posted once the thread is interrupted or the executor is shut down.
                // Thread.interrupted also clears the interrupt flag.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.obtainMessage(GET_TAGS_SUCCESS, sortedCustomerTag).sendToTarget();
            } catch (APIException apiException) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    // Sends code 0 with the exception message to BaseHandler.
                    handler.sendMessage(handler.obtainMessage(0, apiException.getMessage()));
                    apiException.printStackTrace();
                }
            } catch (IOException ioException) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                // Sends code 1 with no payload; an IOException here comes from the blocking
                // execute.
                handler.sendMessage(handler.obtainMessage(1));
                ioException.printStackTrace();
            }
        });
    }

    public void getCustomerTagCount(CustomerTag customerTag) {
        threadPoolExecutor.execute(() -> {
            try {
                // Fetches one tag's count from the server; the response's count field is read as
                // an int.
                Call<JsonObject> countCall = APISingleton.getService().getCustomerTagCount(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customerTag.getId());
                Response<JsonObject> countResponse = countCall.execute();

                if (!countResponse.isSuccessful()) {
                    throw new APIException(countResponse.errorBody());
                }

                JsonObject jsonObject = countResponse.body();
                int tagCount = jsonObject.get("count").getAsInt();
                // The map write is posted to the main thread so finishedCallMap only changes
                // there. It happens even if the task is cancelled just after.
                handler.post(() -> finishedCallMap.put(customerTag.getId(), tagCount));
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                // The view redraws all rows so they pick up the new count from the map. The posted
                // write runs first, because both go through the same handler in order.
                handler.obtainMessage(COUNT_UPDATED).sendToTarget();
            } catch (APIException apiException) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, apiException.getMessage()));
                    apiException.printStackTrace();
                }
            } catch (IOException ioException) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(1));
                ioException.printStackTrace();
            }
        });
    }

    public void editCustomerTag(CustomerTag customerTag) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("name", customerTag.getName());
                jsonObject.addProperty("description", customerTag.getDescription());

                Call<CustomerTag> tagsCall;
                // A positive id means the tag exists and is updated; otherwise a new tag is
                // created. A new CustomerTag from the fragment's add action takes the create path
                // when its id is not positive.
                if (customerTag.getId() > 0) {
                    tagsCall = APISingleton.getService().editCustomerTag(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customerTag.getId(), jsonObject);
                } else {
                    tagsCall = APISingleton.getService().postCustomerTag(Tools.getSharedPreferences().getLong("selectedChannelId", 0), jsonObject);
                }

                Response<CustomerTag> tagsResponse = tagsCall.execute();

                if (!tagsResponse.isSuccessful()) {
                    throw new APIException(tagsResponse.errorBody());
                }

                // The tag returned by the server, not the edited input, is what gets written to
                // the database.
                CustomerTag returnedTag = tagsResponse.body();

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateCustomerTagsTable(returnedTag);
                ArrayList<CustomerTag> sortedCustomerTag = CustomerTag.sortCustomerTags(DBHelper.getInstance().getCustomerTags(Tools.getSharedPreferences().getLong("selectedChannelId", 0)));
                DBHelper.getInstance().closeDatabase();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.obtainMessage(GET_TAGS_SUCCESS, sortedCustomerTag).sendToTarget();
                // Whether the tag is new is judged by the input's id, not the returned one. The
                // list swap is queued before SCROLL_TO_TOP, so scrolling happens on the new data.
                if (customerTag.getId() <= 0) {
                    handler.obtainMessage(SCROLL_TO_TOP).sendToTarget();
                }
            } catch (APIException apiException) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, apiException.getMessage()));
                    apiException.printStackTrace();
                }
            } catch (IOException ioException) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(1));
                ioException.printStackTrace();
            }
        });
    }

    public void deleteCustomerTag(CustomerTag customerTag) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                // The local row is removed only after the server confirms the delete.
                Call<ResponseBody> deleteCustomerTagCall = APISingleton.getService().deleteCustomerTag(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customerTag.getId());
                Response<ResponseBody> deleteCustomerTagResponse = deleteCustomerTagCall.execute();

                if (!deleteCustomerTagResponse.isSuccessful()) {
                    throw new APIException(deleteCustomerTagResponse.errorBody());
                }

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().deleteCustomerTag(customerTag.getId());
                ArrayList<CustomerTag> sortedCustomerTag = CustomerTag.sortCustomerTags(DBHelper.getInstance().getCustomerTags(Tools.getSharedPreferences().getLong("selectedChannelId", 0)));
                DBHelper.getInstance().closeDatabase();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.obtainMessage(GET_TAGS_SUCCESS, sortedCustomerTag).sendToTarget();
            } catch (APIException apiException) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, apiException.getMessage()));
                    apiException.printStackTrace();
                }
            } catch (IOException ioException) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(1));
                ioException.printStackTrace();
            }
        });
    }

    @Override
    public void pulledToRefresh() {
        // Forced, so the server is asked again even when this channel was fetched before.
        doFullLoad(true);
    }
}
