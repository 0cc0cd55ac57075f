/*
 * Runs the screen's API calls on the base threadPoolExecutor and reports back through a handler on
 * the main looper. Codes 100–102 go to the view. Code 0 with an error message and code 1 are left
 * to BaseHandler through its super call. Both searches share the future field, so starting either
 * one cancels the search in flight, while refresh and change tasks are not tracked. Requests that
 * need a channel read "selectedChannelId" from shared preferences, defaulting to 0. Most steps
 * check for interruption or shutdown before posting and return early if they find it.
 */
package com.lorlerel.manager.sections.productmapping;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.ProductMapping;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import retrofit2.Response;

public class ProductMappingPresenter extends BasePresenter<ProductMappingMvpView> {
    // CLASS VARS
    private Future future;
    // CONSTANTS
    private static final int SEARCH_COMPLETE = 100;
    /**
     * Message codes the handler recognises. Any other code falls through to the base handling
     * only.
     */
    private static final int REFRESH_LOOKUP_SUCCESS = 101;
    private static final int CHANGE_SUCCESS = 102;

    public ProductMappingPresenter(ProductMappingMvpView productMappingFragment) {
        super(productMappingFragment);

        // The handler is bound to the main looper, so every view callback runs on the UI thread.
        handler = new BaseHandler(Looper.getMainLooper(), productMappingFragment) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // The base handling runs first for every message, including codes 0 and 1, which
                // none of the branches below match.
                super.handleMessage(msg);
                if (msg.what == SEARCH_COMPLETE) {
                    productMappingFragment.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
                } else if (msg.what == REFRESH_LOOKUP_SUCCESS) {
                    productMappingFragment.refreshSuccess((ProductMapping) msg.obj);
                } else if (msg.what == CHANGE_SUCCESS) {
                    productMappingFragment.changeSuccess();
                }
            }
        };
    }

    public void searchLookups(String query) {
        view.showProgressIndicator();
        if(future != null){
            // cancel(true) interrupts the running search. The blocking call can still return,
            // which is why the task checks Thread.interrupted after it.
            future.cancel(true);
        }
        future = threadPoolExecutor.submit(() -> {
            try {
                // CALL API
                Response<ArrayList<ProductMapping>> response = APISingleton.getService().searchLookups(Tools.getSharedPreferences().getLong("selectedChannelId", 0), query).execute();
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Collects every lookup's vintage id in order, duplicates included, and
                    // fetches all their wines in one batch request.
                    ArrayList<Long> vintageIds = new ArrayList<>();
                    for (ProductMapping productMapping : response.body()) {
                        vintageIds.add(productMapping.getVintage_id());
                    }
                    Response<ArrayList<Wine>> winesResponse = APISingleton.getService().getWines(vintageIds).execute();
                    if (winesResponse.isSuccessful()) {
                        // Each returned wine is attached to the first lookup whose vintage id
                        // belongs to that wine, and then the inner loop stops. Lookups that no
                        // wine matches keep whatever wine they already had.
                        for (Wine wine : winesResponse.body()) {
                            for(ProductMapping productMapping : response.body()){
                                if(wine.getVintageWithId(productMapping.getVintage_id()) != null){
                                    productMapping.setWine(wine);
                                    break;
                                }
                            }
                        }
                    } else {
                        throw new APIException(winesResponse.errorBody());
                    }
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }
                    // Posts the lookup list itself. The handler casts it to the list type that
                    // swapData takes.
                    handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, response.body()));
                } else {
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
                // An API error becomes code 0 carrying the error message.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                // An I/O failure becomes code 1 with no payload.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void refreshLookup(long lookupId, Wine wine) {
        view.showProgressIndicator();
        // Uses execute rather than submit, so a new search does not cancel this refresh.
        threadPoolExecutor.execute(() -> {
            try {
                // CALL API
                Response<ProductMapping> response = APISingleton.getService().refreshLookup(Tools.getSharedPreferences().getLong("selectedChannelId", 0), lookupId).execute();
                if (response.isSuccessful()) {
                    // Reattaches the caller's wine to the refreshed lookup before it is handed to
                    // updateItem.
                    response.body().setWine(wine);
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }
                    handler.obtainMessage(REFRESH_LOOKUP_SUCCESS, response.body()).sendToTarget();
                } else {
                    throw new APIException(response.errorBody());
                }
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
     * Makes two requests in order. The first creates a vintage for the wine, and the second points
     * the lookup at the new vintage's id. If the first fails, the second is never sent, and a
     * failure from either becomes code 0.
     */
    public void changeWine(ProductMapping lookup, Wine wine) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                // CREATE VINTAGE
                JsonObject createVintageJson = new JsonObject();
                // The year comes from the wine's most recent vintage. itemSelected leaves exactly
                // one vintage on the wine, for the year the user chose.
                createVintageJson.addProperty("year", wine.getMostRecentVintage().getYear());
                createVintageJson.addProperty("wine_id", wine.getId());
                Response<Vintage> createVintageResponse = APISingleton.getService().createVintage(wine.getId(), createVintageJson).execute();
                if (createVintageResponse.isSuccessful()) {
                    Vintage vintage = createVintageResponse.body();
                    // UPDATE LOOKUP
                    JsonObject updateLookupJson = new JsonObject();
                    updateLookupJson.addProperty("vintage_id", vintage.getId());
                    Response<ProductMapping> updateLookupResponse = APISingleton.getService().updateLookup(Tools.getSharedPreferences().getLong("selectedChannelId", 0), lookup.getId(), updateLookupJson).execute();
                    if (updateLookupResponse.isSuccessful()) {
                        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                            return;
                        }
                        // CHANGE_SUCCESS has no payload. The view only needs to know that both
                        // requests succeeded.
                        handler.obtainMessage(CHANGE_SUCCESS).sendToTarget();
                    } else {
                        throw new APIException(updateLookupResponse.errorBody());
                    }
                } else {
                    throw new APIException(createVintageResponse.errorBody());
                }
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

    public void searchWines(String query) {
        view.showProgressIndicator();
        if(future != null){
            future.cancel(true);
        }
        future = threadPoolExecutor.submit(() -> {
            try {
                // CALL API
                Response<ArrayList<Wine>> response = APISingleton.getService().searchWines(query, 0, 50).execute();
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Each returned wine is marked enabled and selectable and written to the local
                    // wine table, inside one open and close of the database.
                    DBHelper.getInstance().openDatabase();
                    for (Wine wine : response.body()) {
                        // MARK SELECTABLE AND STORE IN DATABASE
                        wine.setEnabled(true);
                        wine.setSelectable(true);
                        DBHelper.getInstance().updateWineTable(wine);
                    }
                    DBHelper.getInstance().closeDatabase();
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }
                    // Posts the wine list. In change mode, its rows are Wine items that
                    // onItemClick turns into the vintage dialog.
                    handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, response.body()));
                } else {
                    throw new APIException(response.errorBody());
                }
            } catch (APIException e) {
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
}
