/*
 * Runs wine and autocomplete searches for the image-recognition match screen on a thread pool and
 * delivers the results to the view on the main thread. Each public method shows progress, cancels
 * whatever search is still running, then submits a task that calls the API synchronously, checks
 * for cancellation and posts a coded Message to the handler. Wine results, found by free text or
 * by brand, are cached through DBHelper and wrapped as PotentialMatch items for swapData. Brand,
 * geography and grape rows are flagged and passed to their own view callbacks. Failures post code
 * 0 with the error message, or code 1 for I/O errors.
 */
package com.lorlerel.manager.sections.findwines.match;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.AutoRow;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import retrofit2.Response;

public class ImageRecMatchPresenter extends BasePresenter<ImageRecMatchMvpView> {
    /**
     * Holds the task of the most recent search, whichever method started it; every search method
     * cancels it with interruption before submitting its own, so only the latest search can
     * deliver results.
     */
    private Future future;
    /**
     * Message codes for the handler below; the failure codes 0 and 1 sit outside this set.
     */
    private static final int SEARCH_COMPLETE = 100;
    private static final int SEARCH_BRANDS_COMPLETE = 101;
    private static final int SEARCH_GEOGRAPHIES_COMPLETE = 102;
    private static final int SEARCH_GRAPES_COMPLETE = 103;

    public ImageRecMatchPresenter(final ImageRecMatchMvpView view){
        super(view);

        // Built on the main looper so every view callback below runs on the UI thread, even though
        // results are posted from pool threads.
        this.handler = new BaseHandler(Looper.getMainLooper(),view){
            @Override
            public void handleMessage(Message inputMessage) {
                // Called first for every message; codes 0 and 1, sent on failure, match none of
                // the branches here, so only the base handler acts on them.
                super.handleMessage(inputMessage);

                if (inputMessage.what == SEARCH_COMPLETE) {
                    // The payload is a list of PotentialMatch for SEARCH_COMPLETE and a list of
                    // AutoRow for the three autocomplete codes; these raw casts depend on the
                    // sender pairing each code with the matching list.
                    view.swapData((ArrayList) inputMessage.obj);
                }else if (inputMessage.what == SEARCH_BRANDS_COMPLETE) {
                    view.searchBrandsComplete((ArrayList) inputMessage.obj);
                }else if (inputMessage.what == SEARCH_GEOGRAPHIES_COMPLETE) {
                    view.searchGeographiesComplete((ArrayList) inputMessage.obj);
                }else if (inputMessage.what == SEARCH_GRAPES_COMPLETE) {
                    view.searchGrapesComplete((ArrayList) inputMessage.obj);
                }
            }
        };
    }

    public void searchWines(final String term){
        // Progress is shown on the calling thread before any work is queued.
        view.showProgressIndicator();

        // Cancelling with interruption lets a running task see Thread.interrupted() and drop its
        // result, so a slower earlier search cannot overwrite a newer one.
        if (future != null)
            future.cancel(true);

        future = threadPoolExecutor.submit(() -> {
            try {
                // The Retrofit call runs synchronously and blocks this pool thread until the
                // response arrives.
                Response<ArrayList<Wine>> response = APISingleton.getService().searchWines(term,0,50).execute();

                // Checked right after the blocking call so that a cancelled search, or one running
                // after the pool has shut down, does no database work.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                if (response.isSuccessful()) {

                    ArrayList<Wine> wines = response.body();
                    ArrayList<PotentialMatch> items = new ArrayList<>();

                    // Each returned wine is flagged enabled and selectable and written through
                    // DBHelper inside one open/close pair, then wrapped in a PotentialMatch for
                    // the list sent to the view.
                    DBHelper.getInstance().openDatabase();
                    for (Wine wine : wines){
                        wine.setEnabled(true);
                        wine.setSelectable(true);
                        DBHelper.getInstance().updateWineTable(wine);

                        PotentialMatch potentialMatch = new PotentialMatch();
                        potentialMatch.setWine(wine);

                        items.add(potentialMatch);
                    }
                    DBHelper.getInstance().closeDatabase();

                    // Checked again because the database loop can take long enough for a newer
                    // search to cancel this one.
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;

                    handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, items));
                }else
                    throw new APIException(response.errorBody());

            } catch (APIException e) {
                // A non-successful HTTP response reaches this block through the APIException
                // thrown above and is posted as code 0 with its message, with no cancellation
                // check.
                handler.sendMessage(handler.obtainMessage(0,e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                // Interrupting a blocking call commonly surfaces as an IOException; returning here
                // keeps a cancelled search from being reported as a network failure, while other
                // I/O errors post code 1 with no payload.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void searchBrands(final String term){
        view.showProgressIndicator();

        if (future != null)
            future.cancel(true);

        future = threadPoolExecutor.submit(() -> {
            try {
                // Autocomplete rows are not cached locally, so the response list itself is flagged
                // and sent without wrapping.
                Response<ArrayList<AutoRow>> response = APISingleton.getService().searchBrands(term).execute();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                if (response.isSuccessful()) {
                    for (AutoRow autoRow: response.body()){
                        autoRow.setEnabled(true);
                        autoRow.setSelectable(true);
                    }

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;

                    handler.sendMessage(handler.obtainMessage(SEARCH_BRANDS_COMPLETE, response.body()));
                }else
                    throw new APIException(response.errorBody());

            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0,e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void searchGeographies(final String term){
        view.showProgressIndicator();

        if (future != null)
            future.cancel(true);

        future = threadPoolExecutor.submit(() -> {
            try {
                Response<ArrayList<AutoRow>> response = APISingleton.getService().searchGeographies(term).execute();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                if (response.isSuccessful()) {
                    for (AutoRow autoRow: response.body()){
                        autoRow.setEnabled(true);
                        autoRow.setSelectable(true);
                        // Only geography rows get this extra flag, which lets code that shares the
                        // AutoRow type tell them apart.
                        autoRow.setGeography(true);
                    }

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;

                    handler.sendMessage(handler.obtainMessage(SEARCH_GEOGRAPHIES_COMPLETE, response.body()));
                }else
                    throw new APIException(response.errorBody());

            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0,e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void searchGrapes(final String term){
        view.showProgressIndicator();

        if (future != null)
            future.cancel(true);

        future = threadPoolExecutor.submit(() -> {
            try {
                Response<ArrayList<AutoRow>> response = APISingleton.getService().searchGrapes(term).execute();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                if (response.isSuccessful()) {
                    for (AutoRow autoRow: response.body()){
                        autoRow.setEnabled(true);
                        autoRow.setSelectable(true);
                    }

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;

                    handler.sendMessage(handler.obtainMessage(SEARCH_GRAPES_COMPLETE, response.body()));
                }else
                    throw new APIException(response.errorBody());

            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0,e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void brandSearch(final String brandSlug){
        view.showProgressIndicator();

        if (future != null)
            future.cancel(true);

        // Lists the wines of one brand slug and reports through SEARCH_COMPLETE, so the view
        // receives them in swapData just like a free-text wine search.
        future = threadPoolExecutor.submit(()->{
            try {
                Response<ArrayList<Wine>> response = APISingleton.getService().moreByBrand(brandSlug,0,50).execute();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                    return;

                if (response.isSuccessful()) {
                    ArrayList<Wine> wines = response.body();
                    ArrayList<PotentialMatch> items = new ArrayList<>();

                    DBHelper.getInstance().openDatabase();
                    for (Wine wine : wines){
                        wine.setEnabled(true);
                        wine.setSelectable(true);
                        DBHelper.getInstance().updateWineTable(wine);

                        PotentialMatch potentialMatch = new PotentialMatch();
                        potentialMatch.setWine(wine);

                        items.add(potentialMatch);
                    }
                    DBHelper.getInstance().closeDatabase();

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown())
                        return;

                    handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, items));
                }else
                    throw new APIException(response.errorBody());

            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0,e.getMessage()));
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
