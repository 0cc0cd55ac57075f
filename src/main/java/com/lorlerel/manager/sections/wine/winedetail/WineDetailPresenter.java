package com.lorlerel.manager.sections.wine.winedetail;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerRateCard;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.multirate.PartyTools;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * Presenter of one wine page. In multirate it switches and refreshes the active party and saves
 * the guests' ratings and names on the pool; results reach the view through a main-looper
 * handler.
 */
public class WineDetailPresenter extends BasePresenter<WineDetailMvpView> {

    /**
     * Codes 0 (API error, message as obj) and 1 (I/O error) are left to BaseHandler.
     */
    private static final int PARTY_UPDATED = 100;

    private Wine wine;
    /**
     * True while a rating request runs; the view holds further ratings back until it clears.
     */
    private volatile boolean busy;

    public WineDetailPresenter(Wine wine, WineDetailMvpView view) {
        super(view);
        this.wine = wine;
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PARTY_UPDATED) {
                    view.setupParty((Party) msg.obj);
                }
            }
        };
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Makes party the active one and reloads it and its guests' ratings from the server; the view
     * is set up again with it when that is done.
     */
    public void setActiveParty(Party party) {
        threadPoolExecutor.execute(() -> {
            try {
                PartyTools.getInstance().setActiveParty(party);

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.obtainMessage(PARTY_UPDATED, PartyTools.getInstance().getActiveParty()).sendToTarget();
            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException | InterruptedException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Saves the card's rating tag for its customer: a tag without a server id is created, one with
     * an id is updated. The saved tag replaces the card's and is stored; a new one is added to the
     * customer's ratings, so the card shows it when the list is rebuilt.
     */
    public void createRating(CustomerRateCard customerRateCard) {
        busy = true;
        long channelId = Tools.getSharedPreferences().getLong("selectedChannelId", 0);
        Customer customer = customerRateCard.getCustomer();
        Tag tag = customerRateCard.getRatingTag();

        threadPoolExecutor.execute(() -> {
            try {
                Response<Tag> response;
                if (tag.getId() > 0) {
                    response = APISingleton.getService().updateCustomerRating(channelId, customer.getId(), tag.getId(), tag).execute();
                } else {
                    response = APISingleton.getService().postCustomerRating(channelId, customer.getId(), tag).execute();
                }

                if (!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                Tag savedTag = response.body();
                // An existing tag is the customer's own rating object, already changed in place.
                if (tag.getId() <= 0) {
                    customer.addToRatings(savedTag);
                }
                customerRateCard.setRatingTag(savedTag);

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateTagTable(customer.getId(), null, savedTag);
                DBHelper.getInstance().closeDatabase();
            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            } finally {
                busy = false;
            }
        });
    }

    /**
     * Sends the guest's display name, already set on the customer by the card, and stores the
     * customer the server returns.
     */
    public void updateCustomerName(Customer customer) {
        long channelId = Tools.getSharedPreferences().getLong("selectedChannelId", 0);
        JsonObject jCustomer = new JsonObject();
        jCustomer.addProperty("merchant_user_display_name", customer.getMerchant_user_display_name());

        threadPoolExecutor.execute(() -> {
            try {
                Response<Customer> response = APISingleton.getService().editCustomer(channelId, customer.getId(), jCustomer).execute();

                if (!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateCustomerTable(channelId, response.body());
                DBHelper.getInstance().closeDatabase();
            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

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
     * Runs on the main thread when an edited wine is posted. It is taken only if it is this page's
     * wine: the same ordering when the page has one, else the same wine id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWine(Wine wine) {
        if (this.wine == null) {
            return;
        }

        boolean sameWine;
        if (this.wine.getOrdering() != null) {
            sameWine = wine.getOrdering() != null && wine.getOrdering().getId() == this.wine.getOrdering().getId();
        } else {
            sameWine = wine.getId() == this.wine.getId();
        }

        if (sameWine) {
            this.wine = wine;
            view.wineUpdated(this.wine);
        }
    }
}
