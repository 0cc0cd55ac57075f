/*
 * Reads a party from the local database and saves edits through the remote API, running both on
 * the thread pool and reporting back on the main thread. The handler built in the constructor
 * turns LOAD_DONE into loadDone and EDIT_PARTY_SUCCESS into finish, after the base handler has
 * seen each message. The party field holds the loaded party; it stays null for id 0, and editParty
 * then creates a party instead of updating one. Saving first creates or updates each selected
 * customer, then sends the party with the returned customer ids.
 */
package com.lorlerel.manager.sections.multirate.editparty;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerAvatar;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.sections.multirate.PartyTools;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class EditPartyPresenter extends BasePresenter<EditPartyMvpView> {
    /**
     * Distinct from the codes 0 and 1 that editParty uses for errors.
     */
    private static final int EDIT_PARTY_SUCCESS = 100;
    private static final int LOAD_DONE = 101;
    private Party party;

    public EditPartyPresenter(EditPartyMvpView mvpView, long party_id) {
        super(mvpView);

        // Bound to the main looper so the view callbacks run on the UI thread.
        this.handler = new BaseHandler(Looper.getMainLooper(), mvpView) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == EDIT_PARTY_SUCCESS) {
                    mvpView.finish();
                } else if (msg.what == LOAD_DONE) {
                    mvpView.loadDone();
                }
            }
        };

        doFullLoad(party_id);
    }

    public void doFullLoad(long party_id) {
        // Id 0 means a new party: no progress indicator, no load, and party stays null.
        if (party_id != 0) {
            view.showProgressIndicator();

            threadPoolExecutor.execute(() -> {
                // The database is opened and closed around each access.
                DBHelper.getInstance().openDatabase();
                party = DBHelper.getInstance().getParty(party_id);
                DBHelper.getInstance().closeDatabase();

                // The view reads the result through getParty once loadDone runs.
                handler.sendMessage(handler.obtainMessage(LOAD_DONE));
            });
        }
    }

    public Party getParty() {
        return party;
    }

    /**
     * The party parameter is the request body; this.party is the party loaded by doFullLoad.
     */
    public void editParty(JsonObject party, ArrayList<CustomerAvatar> selectedCustomers) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                // Update the existing customers, or add new ones
                JsonArray cids = new JsonArray();
                Response<Customer> customerResponse;

                for (CustomerAvatar customerAvatar : selectedCustomers) {
                    Customer customer = customerAvatar.getCustomer();

                    // The empty tile avatar has no customer and is skipped.
                    if (customer != null) {
                        // Create a new customer object with the old fields
                        JsonObject jCustomer = new JsonObject();
                        // Only the display name is sent for each customer.
                        jCustomer.addProperty("merchant_user_display_name", customer.getMerchant_user_display_name());

                        // A negative id marks a customer not yet on the server: id -3 goes to
                        // postCustomer, while id 42 goes to editCustomer.
                        if (customer.getId() < 0) {
                            // This is a new customer
                            customerResponse = APISingleton.getService().postCustomer(Tools.getSharedPreferences().getLong("selectedChannelId", 0), jCustomer).execute();
                        } else {
                            // This is an existing customer, that was edited
                            customerResponse = APISingleton.getService().editCustomer(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer.getId(), jCustomer).execute();
                        }

                        if (!customerResponse.isSuccessful()) {
                            // The first failed customer stops the whole save; customers already
                            // saved stay saved and the party is not sent.
                            throw new APIException(customerResponse.errorBody());
                        }

                        Customer savedCustomer = customerResponse.body();

                        DBHelper.getInstance().openDatabase();
                        DBHelper.getInstance().updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), savedCustomer);
                        DBHelper.getInstance().closeDatabase();

                        // The server's id is used, so a new customer's negative id is replaced by
                        // its stored one.
                        cids.add(savedCustomer.getId());
                    }
                }

                party.add("customers", cids);

                Response<Party> response;

                // this.party is null when nothing was loaded, so the party is created rather than
                // updated.
                if (this.party == null) {
                    // Create
                    response = APISingleton.getService().postParty(Tools.getSharedPreferences().getLong("selectedChannelId", 0), party).execute();
                } else {
                    // Update
                    response = APISingleton.getService().editParty(Tools.getSharedPreferences().getLong("selectedChannelId", 0), this.party.getId(), party).execute();
                }

                if (!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updatePartiesTable(response.body());
                DBHelper.getInstance().closeDatabase();

                // Refreshes the cached party list from the database just written.
                PartyTools.getInstance().getPartiesFromDB();

                // Other subscribers receive the saved party.
                EventBus.getDefault().post(response.body());

                // Thread.interrupted also clears the interrupt flag; the success message is sent
                // only if the task was not interrupted and the pool is still running.
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.obtainMessage(EDIT_PARTY_SUCCESS).sendToTarget();
                }
            } catch (APIException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    // Codes 0, carrying the API error message, and 1, for I/O failures, are not
                    // matched by the handler override and are left to the base handler.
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
