/*
 * Loads, archives and creates email campaigns for the channel id stored in shared preferences
 * under "selectedChannelId", doing network and database work on the inherited threadPoolExecutor.
 * Each job writes server results into the DBHelper cache, then rereads the channel's campaigns
 * sorted by date and filtered by includeArchived. It posts that list to a main-looper handler,
 * which calls the view's swapData. doFullLoad skips the network once the per-channel
 * "hasCalledEmails" flag is set unless it is forced, so pull-to-refresh is the path that fetches
 * again. Errors are posted as handler messages 0 and 1.
 */
package com.lorlerel.manager.sections.emails;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Campaign;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class EmailsPresenter extends BasePresenter<EmailsMvpView> {

    /**
     * Message codes handled by the switch in the constructor's handler; the error messages use
     * codes 0 and 1 instead.
     */
    private static final int GET_CAMPAIGNS_SUCCESS = 100;
    private static final int CREATE_CAMPAIGN_SUCCESS = 101;
    private static final int SEARCH_COMPLETE = 102;

    /**
     * Decides whether cached reads include archived campaigns; the fragment toggles it before
     * calling doFullLoad.
     */
    private boolean includeArchived;

    public EmailsPresenter(final EmailsMvpView view) {
        super(view);

        // The handler runs on the main looper so that view callbacks happen on the UI thread; it
        // calls super.handleMessage first, then handles the two success codes.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case GET_CAMPAIGNS_SUCCESS:
                        view.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
                        // A finished list load also ends the repeating work that doFullLoad
                        // started.
                        view.stopRepeatingWork();
                        break;

                    case CREATE_CAMPAIGN_SUCCESS:
                        view.createSuccess((Campaign) msg.obj);
                        break;
                }
            }
        };

        // Construction itself starts a cached load, so the fragment does not need a separate first
        // call.
        view.showProgressIndicator();
        doFullLoad(false);
    }


    public boolean isIncludeArchived() {
        return includeArchived;
    }

    public void setIncludeArchived(boolean includeArchived) {
        this.includeArchived = includeArchived;
    }

    public void doFullLoad(final boolean forceRefresh) {
        view.startRepeatingWork();

        threadPoolExecutor.execute(() -> {

            try {

                // The flag key includes the channel id; for example, channel 42 uses
                // "hasCalledEmails42", so each channel is fetched from the server once unless
                // forceRefresh is true.
                if (forceRefresh || !Tools.getSharedPreferences().getBoolean("hasCalledEmails" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), false)) {

                    Call<ArrayList<Campaign>> campaignsCall = APISingleton.getService().getCampaigns(Tools.getSharedPreferences().getLong("selectedChannelId", 0));
                    Response<ArrayList<Campaign>> campaignsResponse = campaignsCall.execute();

                    if (!campaignsResponse.isSuccessful())
                        throw new APIException(campaignsResponse.errorBody());

                    // The flag is committed only after a successful response, so a failed fetch is
                    // tried again on the next load.
                    Tools.getSharedPreferences().edit().putBoolean("hasCalledEmails" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), true).commit();

                    ArrayList<Campaign> campaigns = campaignsResponse.body();

                    DBHelper.getInstance().openDatabase();
                    // The channel's cached rows are deleted before the fresh list is inserted, so
                    // campaigns that are gone from the response are also gone locally.
                    DBHelper.getInstance().deleteCampaigns(Tools.getSharedPreferences().getLong("selectedChannelId", 0));

                    for (Campaign campaign : campaigns)
                        DBHelper.getInstance().updateCampaignsTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), campaign);

                    DBHelper.getInstance().closeDatabase();
                }

                DBHelper.getInstance().openDatabase();
                // Reads from the database whether or not the network call ran, and applies
                // includeArchived at read time.
                ArrayList<Campaign> campaigns = Campaign.sortCampaignsByDate(DBHelper.getInstance().getCampaigns(Tools.getSharedPreferences().getLong("selectedChannelId", 0), isIncludeArchived()));
                DBHelper.getInstance().closeDatabase();

                //If this thread was interrupted by another, stop here.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                // Posts the list to the main thread, where the handler passes it to swapData.
                handler.obtainMessage(GET_CAMPAIGNS_SUCCESS, campaigns).sendToTarget();

            } catch (APIException apiEx) {
                // An API failure posts its message under code 0, unless the job was interrupted or
                // the pool has shut down.
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, apiEx.getMessage()));
                    apiEx.printStackTrace();
                }
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                // A network failure posts code 1 with no payload.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void archiveCampaign(Campaign campaign) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {

                JsonObject editCampaignJson = new JsonObject();
                // Archiving sends a partial edit that sets only archived to true.
                editCampaignJson.addProperty("archived", true);

                Call<Campaign> campaignCall = APISingleton.getService().editCampaign(Tools.getSharedPreferences().getLong("selectedChannelId", 0), campaign.getId(), editCampaignJson);
                Response<Campaign> campaignResponse = campaignCall.execute();

                if (!campaignResponse.isSuccessful())
                    throw new APIException(campaignResponse.errorBody());

                DBHelper.getInstance().openDatabase();
                // The server's updated campaign is written to the cache before the list is reread,
                // so the reread reflects the archive.
                DBHelper.getInstance().updateCampaignsTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), campaignResponse.body());

                //Update UI.
                ArrayList<Campaign> campaigns = Campaign.sortCampaignsByDate(DBHelper.getInstance().getCampaigns(Tools.getSharedPreferences().getLong("selectedChannelId", 0), isIncludeArchived()));
                DBHelper.getInstance().closeDatabase();

                //If this thread was interrupted by another, stop here.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                handler.obtainMessage(GET_CAMPAIGNS_SUCCESS, campaigns).sendToTarget();

            } catch (APIException apiEx) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, apiEx.getMessage()));
                    apiEx.printStackTrace();
                }
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void createCampaign(String campaignName) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {

                JsonObject createCampaignJson = new JsonObject();
                // A new campaign always gets these fixed settings: product-recommendation type,
                // previous purchases excluded, all available customers added, and 3 to 5
                // recommendations per customer.
                createCampaignJson.addProperty("name", campaignName);
                createCampaignJson.addProperty("type", "product_recommendation");
                createCampaignJson.addProperty("exclude_previous_purchases", true);
                createCampaignJson.addProperty("add_all_available_customers", true);

                createCampaignJson.addProperty("min_number_of_recs_per_customer", 3);
                createCampaignJson.addProperty("max_number_of_recs_per_customer", 5);

                Call<Campaign> campaignCall = APISingleton.getService().createCampaign(Tools.getSharedPreferences().getLong("selectedChannelId", 0), createCampaignJson);
                Response<Campaign> campaignResponse = campaignCall.execute();

                if (!campaignResponse.isSuccessful())
                    throw new APIException(campaignResponse.errorBody());

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateCampaignsTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), campaignResponse.body());

                //Update UI.
                ArrayList<Campaign> campaigns = Campaign.sortCampaignsByDate(DBHelper.getInstance().getCampaigns(Tools.getSharedPreferences().getLong("selectedChannelId", 0), isIncludeArchived()));
                DBHelper.getInstance().closeDatabase();

                //If this thread was interrupted by another, stop here.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                // The refreshed list is posted before CREATE_CAMPAIGN_SUCCESS, so the list updates
                // before the fragment opens the new campaign.
                handler.obtainMessage(GET_CAMPAIGNS_SUCCESS, campaigns).sendToTarget();
                handler.obtainMessage(CREATE_CAMPAIGN_SUCCESS, campaignResponse.body()).sendToTarget();

            } catch (APIException apiEx) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, apiEx.getMessage()));
                    apiEx.printStackTrace();
                }
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    @Override
    public void pulledToRefresh() {
        // Pull-to-refresh forces a server fetch whatever the hasCalledEmails flag says.
        doFullLoad(true);
    }
}
