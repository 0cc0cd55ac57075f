/*
 * Drives an email campaign editing screen: it loads a campaign and everything the editor offers
 * for it, then saves, stages, tests and exports that campaign and searches customers. Each public
 * action runs its network and database work on threadPoolExecutor and reports back by posting a
 * Message to a handler bound to the main looper, whose what code picks the view callback.
 * doFullLoad fills the cached lists that the getters return, and the save, stage, test and export
 * paths all read campaign, so a load must have succeeded before they run. Each save, stage or test
 * that succeeds replaces campaign with the server's copy and stores it in the local campaigns
 * table.
 */
package com.lorlerel.manager.sections.emails.email;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Campaign;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * view, handler and threadPoolExecutor are not declared here and come from BasePresenter, whose
 * constructor receives the view.
 */
public class EmailPresenter extends BasePresenter<EmailMvpView> {
    /**
     * Results cached by doFullLoad for the editor; each field is reassigned as a whole, so a load
     * that fails partway leaves the values that earlier steps already stored.
     */
    private ArrayList<Campaign.CampaignTemplate> templates = new ArrayList<>();
    private ArrayList<Campaign.CampaignList> lists = new ArrayList<>();
    /**
     * Lists the server already attaches to the campaign; doFullLoad uses it to mark matching
     * entries of lists as selected.
     */
    private ArrayList<Campaign.CampaignList> selectedLists = new ArrayList<>();
    private ArrayList<Customer> customers = new ArrayList<>();
    /**
     * Customers the server returns for this campaign; they are matched against the full customer
     * list with contains, so matching depends on Customer equality.
     */
    private ArrayList<Customer> selectedCustomers = new ArrayList<>();
    private ArrayList<Campaign.Condition.Operand> operands = new ArrayList<>();
    private ArrayList<Collection> collections = new ArrayList<>();
    private ArrayList<CustomerTag> customerTags = new ArrayList<>();
    /**
     * Used only by the requests in doFullLoad; the save, stage, test and export calls use
     * campaign.getId() instead.
     */
    private long campaignId;
    private Campaign campaign;
    /**
     * The most recent search task, kept so that the next search can cancel it.
     */
    private Future future;

    /**
     * Message what codes for successful results; the error paths post codes 0 and 1, so these
     * start at 100 to stay apart from them.
     */
    private static final int GET_CAMPAIGN_SUCCESS = 100;
    private static final int SAVE_CAMPAIGN_SUCCESS = 101;
    private static final int SEARCH_COMPLETE = 102;
    private static final int STAGE_SUCCESS = 103;
    private static final int TEST_SUCCESS = 104;
    private static final int DOWNLOAD_SUCCESS = 105;

    /**
     * Builds the handler before starting the first load, so the background task always has a
     * target to post to.
     */
    public EmailPresenter(EmailMvpView view, long campaignId) {
        super(view);
        this.campaignId = campaignId;

        // Bound to the main looper so that every view callback runs on the UI thread.
        // super.handleMessage sees every message first, including the error codes 0 and 1, which
        // no branch below matches.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == GET_CAMPAIGN_SUCCESS) {
                    view.campaignLoaded((Campaign)msg.obj);
                    // This branch is the only place in this class that calls stopRepeatingWork,
                    // which pairs with the startRepeatingWork call at the start of doFullLoad.
                    view.stopRepeatingWork();
                }
                else if(msg.what == SEARCH_COMPLETE) {
                    // Receives the sorted results of searchCustomers.
                    view.swapData((ArrayList)msg.obj);
                }
                else if(msg.what == SAVE_CAMPAIGN_SUCCESS) {
                    // Echoes the exit flag given to saveCampaign, so the view can decide whether
                    // to leave after saving.
                    view.saveSuccess((Boolean)msg.obj);
                }
                else if(msg.what == STAGE_SUCCESS) {
                    view.stageSuccess();
                }
                else if(msg.what == TEST_SUCCESS) {
                    view.testSuccess();
                }
                else if(msg.what == DOWNLOAD_SUCCESS) {
                    view.downloadSuccess((File)msg.obj);
                }
            }
        };

        // The progress indicator is shown here only for the first load; pulledToRefresh calls
        // doFullLoad without showing it.
        view.showProgressIndicator();
        doFullLoad();
    }

    /**
     * Runs the loads in a fixed order: campaign, templates, channel collections, lists, campaign
     * customers, operands, the campaign's collection, customer tags and then customers. Any
     * response that is not successful throws APIException, which skips every later step.
     */
    public void doFullLoad() {
        view.startRepeatingWork();

        // The selected channel id is read from shared preferences again for each request, with 0
        // as the default when it is unset.
        threadPoolExecutor.execute(() -> {
            try {
                Response<Campaign> response;
                response = APISingleton.getService().getCampaign(
                                Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                                campaignId).execute();
                if (response.isSuccessful()) {
                    // This one assignment sets both campaign and selectedLists from the same
                    // response body. The list marking below depends on it, so the campaign
                    // request must stay first.
                    selectedLists = (campaign = response.body()).getEmail_marketing_lists();
                    // The database is opened and closed around each group of reads or writes
                    // instead of being held open for the whole load.
                    DBHelper.getInstance().openDatabase();
                    DBHelper.getInstance().updateCampaignsTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), response.body());
                    DBHelper.getInstance().closeDatabase();
                }
                else {
                    throw new APIException(response.errorBody());
                }
                Response<ArrayList<Campaign.CampaignTemplate>> templatesResponse;
                templatesResponse = APISingleton.getService().getCampaignTemplates(
                                Tools.getSharedPreferences().getLong("selectedChannelId", 0L)).execute();
                if (templatesResponse.isSuccessful()) {
                    templates = templatesResponse.body();
                }
                else {
                    throw new APIException(templatesResponse.errorBody());
                }
                DBHelper.getInstance().openDatabase();
                // The channel comes from the local database, not the server, so it must already be
                // stored there before its collections can fill the picker.
                Channel selectedChannel = DBHelper.getInstance().getChannel(Tools.getSharedPreferences().getLong("selectedChannelId", 0L));
                DBHelper.getInstance().closeDatabase();

                collections = selectedChannel.getCollections();

                Response<ArrayList<Campaign.CampaignList>> listsResponse;
                listsResponse = APISingleton.getService().getCampaignLists(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0L), campaignId).execute();
                if (listsResponse.isSuccessful()) {
                    // Lists are sorted first and then marked, so an entry is selected when some
                    // element of selectedLists equals it.
                    lists = Campaign.CampaignList.sortCampaignLists(listsResponse.body());
                    for(Campaign.CampaignList cList : lists) {
                        if(getSelectedLists().contains(cList)) {
                            cList.setSelected(true);
                        }
                    }
                }
                else {
                    throw new APIException(listsResponse.errorBody());
                }

                Response<ArrayList<Customer>> campaignCustomersResponse;
                campaignCustomersResponse = APISingleton.getService().getCampaignCustomers(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0L), campaignId).execute();
                if (campaignCustomersResponse.isSuccessful()) {
                    // Campaign customers are marked checked and written to the customer table
                    // before that table is read back below, so the final customers list is built
                    // from the same table these rows went into.
                    selectedCustomers = campaignCustomersResponse.body();
                    DBHelper.getInstance().openDatabase();
                    for(Customer customer : selectedCustomers) {
                        customer.setChecked(true);
                        DBHelper.getInstance().updateCustomerTable(
                                Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                                customer);
                    }
                    DBHelper.getInstance().closeDatabase();
                }
                else {
                    throw new APIException(campaignCustomersResponse.errorBody());
                }

                Response<ArrayList<Campaign.Condition.Operand>> operandsResponse;
                // The same fixed id is always passed here, independent of the channel or the
                // campaign.
                operandsResponse = APISingleton.getService().getAvailableOperands(5087L).execute();
                if (operandsResponse.isSuccessful()) {
                    operands = operandsResponse.body();
                }
                else {
                    throw new APIException(operandsResponse.errorBody());
                }

                // campaign and response.body() are the same object here. The collection set below
                // therefore travels with the GET_CAMPAIGN_SUCCESS message. An id of 0 means there
                // is no collection, and then no lookup is made.
                if(response.body().getInventory_collection_id() != 0) {
                    DBHelper.getInstance().openDatabase();
                    // The collection is looked up in the local database first; the server is asked
                    // only when no row exists, and the fetched collection is then stored so that
                    // the next load finds it locally.
                    Collection coll = DBHelper.getInstance().getCollection(response.body().getInventory_collection_id());
                    DBHelper.getInstance().closeDatabase();

                    if(coll == null) {
                        Response<Collection> collResponse;
                        collResponse = APISingleton.getService().getCollection(response.body().getInventory_collection_id()).execute();
                        if (collResponse.isSuccessful()) {
                            coll = collResponse.body();
                            DBHelper.getInstance().openDatabase();
                            DBHelper.getInstance().updateCollectionTable(coll);
                            DBHelper.getInstance().closeDatabase();
                        }
                        else {
                            throw new APIException(collResponse.errorBody());
                        }
                    }

                    campaign.setCollection(coll);
                }

                // The flag key adds the channel id to a prefix, e.g. channel 42 gives
                // "hasCalledCustomerTags42", so tags are fetched from the server once per channel
                // and after that come from the database only.
                if(!Tools.getSharedPreferences().getBoolean("hasCalledCustomerTags" + Tools.getSharedPreferences().getLong("selectedChannelId", 0L), false)) {
                    Response<ArrayList<CustomerTag>> ctResponse = APISingleton.getService().getCustomerTags(
                                    Tools.getSharedPreferences().getLong("selectedChannelId", 0L))
                                    .execute();
                    if (ctResponse.isSuccessful()) {
                        Tools.getSharedPreferences().edit().putBoolean("hasCalledCustomerTags" +
                                Tools.getSharedPreferences().getLong("selectedChannelId", 0L), true).commit();

                        ArrayList<CustomerTag> tags = ctResponse.body();
                        DBHelper.getInstance().openDatabase();
                        // The channel's stored tags are deleted before the fresh set is inserted,
                        // so tags missing from the response also disappear locally.
                        DBHelper.getInstance().deleteCustomerTags(Tools.getSharedPreferences().getLong("selectedChannelId", 0L));
                        for(CustomerTag ct : tags) {
                            DBHelper.getInstance().updateCustomerTagsTable(ct);
                        }
                        DBHelper.getInstance().closeDatabase();
                    }
                    else {
                        throw new APIException(ctResponse.errorBody());
                    }
                }
                DBHelper.getInstance().openDatabase();
                // Tags are always read back from the database, whether they were fetched on this
                // load or not.
                customerTags = CustomerTag.sortCustomerTags(DBHelper.getInstance().getCustomerTags(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0L)));
                DBHelper.getInstance().closeDatabase();

                // Uses the same once-per-channel flag scheme as the tags, passing 0 and 100 to the
                // request; later loads rely on the customer table, which searchCustomers also
                // fills.
                if(!Tools.getSharedPreferences().getBoolean("hasCalledCustomers" + Tools.getSharedPreferences().getLong("selectedChannelId", 0L), false)) {
                    Response<ArrayList<Customer>> custResponse = APISingleton.getService().getCustomers(
                                    Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                                    0,
                                    100).execute();
                    if (custResponse.isSuccessful()) {
                        Tools.getSharedPreferences().edit().putBoolean("hasCalledCustomers" +
                                Tools.getSharedPreferences().getLong("selectedChannelId", 0L), true).commit();

                        ArrayList<Customer> tmp = custResponse.body();
                        DBHelper.getInstance().openDatabase();
                        for(Customer cust : tmp) {
                            DBHelper.getInstance().updateCustomerTable(
                                    Tools.getSharedPreferences().getLong("selectedChannelId", 0L), cust);
                        }
                        DBHelper.getInstance().closeDatabase();
                    }
                    else {
                        throw new APIException(custResponse.errorBody());
                    }
                }
                DBHelper.getInstance().openDatabase();
                ArrayList<Customer> tmpCustomers = Customer.sortCustomers(
                        DBHelper.getInstance().getCustomers(
                                Tools.getSharedPreferences().getLong("selectedChannelId", 0L)));
                // Rebuilds customers from the sorted table, dropping names that are null or
                // whitespace and checking those found in selectedCustomers. For example, if the
                // table holds A, a blank-named B and C, and C is selected, the result is A and
                // then a checked C.
                customers = new ArrayList<>();
                for(Customer cust : tmpCustomers) {
                    if(!Tools.isNullOrWhitespace(cust.getName())) {
                        if(selectedCustomers.contains(cust)) {
                            cust.setChecked(true);
                        }
                        customers.add(cust);
                    }
                }
                DBHelper.getInstance().closeDatabase();

                // Thread.interrupted also clears the interrupt flag. When the task was interrupted
                // or the executor is shut down, the result is dropped and no message reaches the
                // view.
                if(Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                // response.body() is the same object as campaign, so the view receives the
                // campaign with its collection set.
                handler.obtainMessage(GET_CAMPAIGN_SUCCESS, response.body()).sendToTarget();
            }
            catch(APIException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                // API failures post code 0 with the server's message, and I/O failures post code 1
                // with no payload; the same pattern repeats in every task below.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            }
            catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public ArrayList<CustomerTag> getCustomerTags() {
        return customerTags;
    }

    public ArrayList<Customer> getSelectedCustomers() {
        return selectedCustomers;
    }

    public ArrayList<Campaign.CampaignList> getSelectedLists() {
        return selectedLists;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public ArrayList<Campaign.CampaignList> getLists() {
        return lists;
    }

    public ArrayList<Campaign.CampaignTemplate> getTemplates() {
        return templates;
    }

    public ArrayList<Customer> getCustomers() {
        return customers;
    }

    public ArrayList<Campaign.Condition.Operand> getOperands() {
        return operands;
    }

    public ArrayList<Collection> getCollections() {
        return collections;
    }

    /**
     * Runs saveFromBackground on the executor and reports success with the exit flag that the
     * caller passed.
     */
    public void saveCampaign(final JsonObject campaignParams,
                             final JsonObject conditionObject,
                             final JsonObject childConditionObject,
                             final JsonObject customersObject,
                             final boolean exit) {

        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                saveFromBackground(campaignParams, conditionObject, childConditionObject, customersObject);
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.obtainMessage(SAVE_CAMPAIGN_SUCCESS, Boolean.valueOf(exit)).sendToTarget();
            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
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

    /**
     * Runs synchronously on the calling thread and needs campaign to be loaded, because every
     * request uses its id. It first clears the campaign's customers, then writes either the
     * conditions or the customers, and last edits the campaign itself.
     */
    public void saveFromBackground(final JsonObject campaignParams,
                                   final JsonObject conditionObject,
                                   final JsonObject childConditionObject,
                                   final JsonObject customersObject)
            throws APIException, IOException {

        Response<ResponseBody> dResponse;
        // The customers are removed on every save, whichever branch follows; nothing in this
        // method posts them again unless customersObject is sent.
        dResponse = APISingleton.getService().deleteCampaignCustomers(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                        campaign.getId()).execute();
        if (!dResponse.isSuccessful()) {
            throw new APIException(dResponse.errorBody());
        }
        // conditionObject takes priority: when it is non-null, customersObject is ignored and
        // childConditionObject must also be non-null.
        if(conditionObject != null) {
            // With no condition yet, a new one is created with fixed type, category and operand
            // fields, and the returned condition is stored on campaign so that the child step
            // below can read its id.
            if(campaign.getCondition() == null) {
                conditionObject.addProperty("type", "campaign");
                conditionObject.addProperty("condition_category_id", 100);
                conditionObject.addProperty("operand_id", 3);

                Response<Campaign.Condition> cResponse;
                cResponse = APISingleton.getService().postCondition(conditionObject).execute();
                if (cResponse.isSuccessful()) {
                    campaign.setCondition(cResponse.body());
                    // condition_id goes into campaignParams so that the editCampaign call at the
                    // end links the condition to the campaign.
                    campaignParams.addProperty("condition_id", cResponse.body().getId());
                }
                else {
                    throw new APIException(cResponse.errorBody());
                }
            }
            else {
                // The existing condition is updated in place; campaign keeps its current Condition
                // object, and only the returned id is copied into campaignParams.
                Response<Campaign.Condition> cResponse;
                cResponse = APISingleton.getService().updateCondition(
                                campaign.getCondition().getId(),
                                conditionObject).execute();
                if (cResponse.isSuccessful()) {
                    campaignParams.addProperty("condition_id", cResponse.body().getId());
                }
                else {
                    throw new APIException(cResponse.errorBody());
                }
            }
            // A campaign condition with no children gets a new child that points to it through
            // parent_condition_id; otherwise only the first child, at index 0, is updated.
            if(campaign.getCondition().getCondition_children().size() == 0) {
                childConditionObject.addProperty("type", "campaign");
                childConditionObject.addProperty("parent_condition_id", campaign.getCondition().getId());
                childConditionObject.addProperty("condition_category_id", 101);

                Response<Campaign.Condition> cResponse;
                cResponse = APISingleton.getService().postCondition(childConditionObject).execute();
                if (cResponse.isSuccessful()) {
                    campaign.getCondition().addConditionChildren(cResponse.body());
                }
                else {
                    throw new APIException(cResponse.errorBody());
                }
            }
            else {
                Response<Campaign.Condition> cResponse;
                cResponse = APISingleton.getService().updateCondition(
                                campaign.getCondition().getCondition_children().get(0).getId(),
                                childConditionObject).execute();
                if (!cResponse.isSuccessful()) {
                    throw new APIException(cResponse.errorBody());
                }
            }
        }
        else if(customersObject != null) {
            // Customers are posted only when no condition object was given.
            Response<ArrayList<Customer>> cResponse;
            cResponse = APISingleton.getService().postCampaignCustomers(
                            Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                            campaign.getId(), customersObject).execute();
            if (!cResponse.isSuccessful()) {
                throw new APIException(cResponse.errorBody());
            }
        }

        Response<Campaign> sResponse;
        // The campaign edit runs last, after any condition_id has been added to campaignParams;
        // the returned campaign replaces the cached one and is stored locally.
        sResponse = APISingleton.getService().editCampaign(
                Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                campaign.getId(), campaignParams).execute();
        if (sResponse.isSuccessful()) {
            campaign = sResponse.body();
            DBHelper.getInstance().openDatabase();
            DBHelper.getInstance().updateCampaignsTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), campaign);
            DBHelper.getInstance().closeDatabase();
        }
        else {
            throw new APIException(sResponse.errorBody());
        }
    }

    @Override
    public void pulledToRefresh() {
        doFullLoad();
    }

    /**
     * Passing null campaignParams skips saving. Otherwise the save and the stage run in the same
     * task, in that order, so a failed save throws before the stage request is made.
     */
    public void stageCampaign(final JsonObject campaignParams,
                              final JsonObject conditionObject,
                              final JsonObject childConditionObject,
                              final JsonObject customersObject) {

        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                if(campaignParams != null) {
                    saveFromBackground(campaignParams, conditionObject, childConditionObject, customersObject);
                }
                // The stage request is sent with an empty JSON object as its body.
                JsonObject tObject = new JsonObject();
                Response<Campaign> response;
                response = APISingleton.getService().stageCampaign(
                                Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                                campaign.getId(), tObject).execute();
                if (response.isSuccessful()) {
                    campaign = response.body();
                    DBHelper.getInstance().openDatabase();
                    DBHelper.getInstance().updateCampaignsTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), campaign);
                    DBHelper.getInstance().closeDatabase();
                }
                else {
                    throw new APIException(response.errorBody());
                }
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.obtainMessage(STAGE_SUCCESS).sendToTarget();
            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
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

    /**
     * Sends emailText under the "email" key, and the campaign that comes back replaces the cached
     * one.
     */
    public void testCampaign(final String emailText) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                JsonObject emailObject = new JsonObject();
                emailObject.addProperty("email", emailText);
                Response<Campaign> response;
                response = APISingleton.getService().testCampaign(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                        campaign.getId(), emailObject).execute();
                if (response.isSuccessful()) {
                    campaign = response.body();
                    DBHelper.getInstance().openDatabase();
                    DBHelper.getInstance().updateCampaignsTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0L), campaign);
                    DBHelper.getInstance().closeDatabase();
                }
                else {
                    throw new APIException(response.errorBody());
                }
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.obtainMessage(TEST_SUCCESS).sendToTarget();
            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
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

    /**
     * Downloads the campaign export and writes it to the public Downloads folder, then hands the
     * file to the view.
     */
    public void exportExcel() {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            Response<ResponseBody> response = null;
            try {
                response = APISingleton.getService().exportCampaign(
                                Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                                campaign.getId()).execute();
                // This check runs right after the download and before any file is written, so a
                // cancelled export leaves no file behind.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                if (response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    // When the body has no stream, no file is written and no message is sent.
                    if(is != null) {
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // The file is named after the campaign id, e.g. campaign 57 gives 57.xlsx,
                        // and FileOutputStream overwrites any existing file with that name.
                        File file = new File(path, Long.toString(campaign.getId()) + ".xlsx");

                        OutputStream fos = new FileOutputStream(file);
                        try {
                            final byte[] buffer = new byte[4096];
                            int read;

                            // Copies the body in chunks of up to 4096 bytes until read returns -1
                            // at the end of the stream.
                            while ((read = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, read);
                            }

                            fos.flush();
                            // The success message is sent as soon as the copy has been flushed.
                            handler.sendMessage(handler.obtainMessage(DOWNLOAD_SUCCESS, file));
                        }
                        catch(IOException e) {
                            // A partial file is deleted and the exception is rethrown, so the
                            // outer IOException handler posts code 1; the finally block still
                            // closes the output stream.
                            file.delete();
                            throw e;
                        }
                        finally {
                            fos.close();
                        }
                    }
                }
                else {
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            } finally {
                // The response body is closed on every path, including the early return after an
                // interrupt.
                if (response != null && response.body() != null)
                    response.body().close();
            }
        });
    }

    /**
     * Only the newest search is kept: cancel(true) stops the previous task, interrupting its
     * thread if it is already running, before the new one is submitted.
     */
    public void searchCustomers(final String searchText) {
        view.showProgressIndicator();
        if(future != null) {
            future.cancel(true);
        }
        future = threadPoolExecutor.submit(() -> {
                try {
                    Response<ArrayList<Customer>> cResponse;
                    cResponse = APISingleton.getService().searchCustomers(
                                    Tools.getSharedPreferences().getLong("selectedChannelId", 0L), searchText)
                                    .execute();
                    // The first cancellation check comes right after the network call, before
                    // anything is written locally.
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;
                    if (cResponse.isSuccessful()) {
                        // Search results are stored in the customer table, so a later full load
                        // includes them.
                        DBHelper.getInstance().openDatabase();
                        for(Customer cust : cResponse.body()) {
                            DBHelper.getInstance().updateCustomerTable(
                                    Tools.getSharedPreferences().getLong("selectedChannelId", 0L),
                                    cust);
                        }
                        DBHelper.getInstance().closeDatabase();
                    }
                    else {
                        throw new APIException(cResponse.errorBody());
                    }
                    // A second check after the database writes keeps a cancelled search from
                    // replacing the results of a newer one.
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;
                    // The results are sorted before they are sent, then passed to swapData through
                    // SEARCH_COMPLETE.
                    handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, Customer.sortCustomers(cResponse.body())));
                } catch (APIException e) {
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;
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
}
