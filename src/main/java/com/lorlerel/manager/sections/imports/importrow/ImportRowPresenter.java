/*
 * Matches one import row against wines on a remote API and edits that row. The constructor builds
 * a main-looper handler and starts doFullLoad, which reads the row from the local database and
 * fetches suggested wines. Every other operation runs on the inherited thread pool and reports
 * back by posting a message code, which the handler turns into a view callback. All five search
 * methods share one future, so starting any search cancels the previous one. Writes go through
 * updateImportRow, which stores the server's result and etag, re-reads the row, posts it on
 * EventBus and notifies the view; submitWine chains image uploads, wine and vintage creation and
 * media linking before that update. updateImportRow and the parameters update both dereference
 * importRow, so they assume the first load has set it.
 */
package com.lorlerel.manager.sections.imports.importrow;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.AutoRow;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.models.Media;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.imports.importrows.ImportRowsPresenter;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;
import com.lorlerel.manager.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class ImportRowPresenter extends BasePresenter<ImportRowMvpView> {

    /**
     * Replaced as a whole, never mutated, and only by doFullLoad on a pool thread. Search results
     * skip this field and go straight to the view.
     */
    private ArrayList<PotentialMatch> potentialMatches = new ArrayList<>();
    /**
     * Null until doFullLoad's database read. updateImportRow replaces it with a fresh database
     * copy, while the parameters update mutates it in place.
     */
    private ImportRow importRow;
    /**
     * Fixed at construction. Used for local database reads and for the suggested-matches request;
     * the edit requests use importRow.getId() instead.
     */
    private long importRowId;

    /**
     * Success codes start at 100, which keeps them apart from the error codes 0 and 1 that the
     * tasks also post.
     */
    private static final int SEARCH_COMPLETE = 100;
    private static final int SEARCH_BRANDS_COMPLETE = 101;
    private static final int SEARCH_GEOGRAPHIES_COMPLETE = 102;
    private static final int SEARCH_GRAPES_COMPLETE = 103;
    private static final int UPDATE_IMPORT_ROW_DONE = 104;
    private static final int LOAD_IMPORT_ROW_DONE = 105;
    /**
     * Holds only the most recent search task. Load and update tasks go through execute() and are
     * not tracked, so nothing here cancels them.
     */
    private Future future;

    public ImportRowPresenter(long importRowId, ImportRowMvpView view) {
        super(view);

        this.importRowId = importRowId;

        // Bound to the main looper so the view methods run on the UI thread, even though every
        // task posts from a pool thread.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                // Every message reaches the base handler first. That is the only place codes 0
                // (carrying the API error text) and 1 are dealt with, since none of the branches
                // below match them.
                super.handleMessage(msg);
                if(msg.what == SEARCH_COMPLETE) {
                    // Unchecked raw cast. searchWines and brandSearch both put an ArrayList of
                    // PotentialMatch in obj under this code.
                    view.swapData((ArrayList) msg.obj);
                } else if(msg.what == SEARCH_BRANDS_COMPLETE) {
                    view.searchBrandsComplete((ArrayList) msg.obj);
                } else if(msg.what == SEARCH_GEOGRAPHIES_COMPLETE) {
                    view.searchGeographiesComplete((ArrayList) msg.obj);
                } else if(msg.what == SEARCH_GRAPES_COMPLETE) {
                    view.searchGrapesComplete((ArrayList) msg.obj);
                } else if(msg.what == LOAD_IMPORT_ROW_DONE) {
                    // This message carries no payload, so the view gets whatever importRow holds
                    // when the message is delivered.
                    view.loadImportRowDone(importRow);
                } else if(msg.what == UPDATE_IMPORT_ROW_DONE) {
                    view.updateImportRowDone(importRow);
                }
            }
        };

        view.showProgressIndicator();
        // The handler is assigned above before this call, so the load task always has a target
        // when it posts.
        doFullLoad();
    }

    public ArrayList<PotentialMatch> getPotentialMatches() {
        return potentialMatches;
    }

    public ImportRow getImportRow() {
        return importRow;
    }

    /**
     * Runs on the pool: reads the row locally, asks the server for suggested wines, caches them
     * and publishes them as potentialMatches, then posts LOAD_IMPORT_ROW_DONE. An API failure
     * posts code 0 and a transport failure posts code 1.
     */
    public void doFullLoad() {
        threadPoolExecutor.execute(() -> {
            try {
                DBHelper.getInstance().openDatabase();
                // The row is read before any network call, so importRow is set even when the
                // suggestion request fails.
                importRow = DBHelper.getInstance().getImportRow(importRowId);
                DBHelper.getInstance().closeDatabase();


                // Reads the static importObject of ImportRowsPresenter, which must already be set
                // before this runs.
                Response<ArrayList<Wine>> response = APISingleton.getService().getSuggestedWineMatches(ImportRowsPresenter.importObject.getId(), importRowId).execute();
                if(!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                //Cache wines
                ArrayList<Wine> wineArray = response.body();

                ArrayList<PotentialMatch> potentialMatchList = new ArrayList<>();

                //Add all wines to Database
                DBHelper.getInstance().openDatabase();
                // Each wine is flagged enabled and selectable before it is written, so the cached
                // copy carries the flags too. An empty reply yields an empty match list.
                for (Wine w : wineArray) {
                    w.setEnabled(true);
                    w.setSelectable(true);
                    DBHelper.getInstance().updateWineTable(w);
                    PotentialMatch pm = new PotentialMatch();
                    pm.setWine(w);
                    potentialMatchList.add(pm);
                }
                DBHelper.getInstance().closeDatabase();
                // Assigned only after the loop, so getPotentialMatches never returns a half-built
                // list.
                potentialMatches = potentialMatchList;

                // Thread.interrupted() also clears the interrupt flag. A cancelled or shut-down
                // task skips the view message, but the database writes above have already
                // happened.
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.obtainMessage(LOAD_IMPORT_ROW_DONE).sendToTarget();
            } catch(APIException e) {
                // Errors are reported only while the task is still live; the exception's message
                // becomes msg.obj under code 0.
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                // Transport failures post the bare code 1 with no text.
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Uploads the wine's images, creates the wine and then a vintage on the server, caches both
     * locally, links the media to them, and finally confirms the import row with the new wine id.
     * The steps run strictly in order on one pool thread. A failure stops the chain, and anything
     * already created on the server stays.
     */
    public void submitWine(Wine wine) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                JsonArray mediaIds = new JsonArray();

                //Upload the images
                //Back Image
                Media backMedia = wine.getBackImage();
                // 0 marks "no back image"; closeLoop relies on this to skip linking.
                long mediaIdBack = 0;
                if(backMedia != null) {
                    // The back image is uploaded with a "back" label. The front image below uses
                    // the one-argument overload.
                    Media uploadedMedia = ImageTools.startUploadingImage(new File(backMedia.getPath()), "back");

                    uploadedMedia.setPosition("back");
                    wine.setBackImage(uploadedMedia);

                    mediaIdBack = uploadedMedia.getId();
                    // Ids are added back first, then front. With a back upload of id 12 and a
                    // front of id 7, mediaIds is [12, 7]; with only a front image it is [7].
                    mediaIds.add(mediaIdBack);
                }

                Media frontMedia = wine.getPrimaryImage();
                long mediaIdFront = 0;
                if(frontMedia != null) {
                    Media uploadedMedia = ImageTools.startUploadingImage(new File(frontMedia.getPath()));

                    uploadedMedia.setPosition("front");
                    wine.setPrimaryImage(uploadedMedia);

                    mediaIdFront = uploadedMedia.getId();
                    mediaIds.add(mediaIdFront);
                }

                JsonObject params = new JsonObject();
                params.addProperty("name", wine.getName());
                params.addProperty("brand", wine.getBrand());
                params.addProperty("geography", wine.getRegion());
                params.addProperty("grape", wine.getGrape());
                params.addProperty("type", wine.getType());

                // The server assigns the wine id, and every later request uses that id.
                Response<Wine> responseWine = APISingleton.getService().createWine(params).execute();

                if(!responseWine.isSuccessful()) {
                    throw new APIException(responseWine.errorBody());
                }

                Wine w = responseWine.body();
                // The uploaded media are attached to the server's copy of the wine so that the
                // database row written below includes them.
                w.addImage(wine.getBackImage());
                w.addImage(wine.getPrimaryImage());

                JsonObject params2 = new JsonObject();
                // The year comes from the submitted wine's most recent vintage, which must be
                // non-null here. The same year is sent again in params3.
                params2.addProperty("year", wine.getMostRecentVintage().getYear());
                params2.addProperty("collection_id", ImportRowsPresenter.importObject.getCollection_id());
                params2.addProperty("wine_id", w.getId());
                params2.add("image_ids", mediaIds);

                // image_ids lists every uploaded media id, so the vintage is created already
                // pointing at them.
                Response<Vintage> vintageResponse = APISingleton.getService().createVintage(w.getId(), params2).execute();
                if(!vintageResponse.isSuccessful()) {
                    throw new APIException(vintageResponse.errorBody());
                }

                Vintage vintage = vintageResponse.body();
                // The image attached here comes from the submitted wine's vintage, not from the
                // uploads above.
                vintage.addImage(wine.getMostRecentVintage().getPrimaryImage());

                // The local writes happen only after both server objects exist, so the cached wine
                // and vintage carry server ids.
                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateWineTable(w);
                DBHelper.getInstance().updateVintageTable(w.getId(), vintage);
                DBHelper.getInstance().closeDatabase();

                // Front is linked first, then back. For front id 7, wine 40 and vintage 90, media
                // 7 gets wine_id 40 and vintage_id 90; a back id of 0 makes the second call do
                // nothing.
                closeLoop(mediaIdFront, w.getId(), vintage.getId());
                closeLoop(mediaIdBack, w.getId(), vintage.getId());

                JsonObject params3 = new JsonObject();
                params3.addProperty("wine_id", w.getId());
                params3.addProperty("confirmed", true);
                params3.addProperty("year", wine.getMostRecentVintage().getYear());
                // Runs synchronously on this thread, so its UPDATE_IMPORT_ROW_DONE message is the
                // only success signal for the whole chain.
                updateImportRow(params3);
            } catch(APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException | ImageException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    //Links an uploaded media to its wine and vintage; a media id of 0 means nothing was uploaded
    public void closeLoop(long mediaId, long wineId, long vintageId) throws IOException {
        // The reply's status is not inspected; only an IOException from the call reaches the
        // caller.
        if(mediaId != 0) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("wine_id", wineId);
            jsonObject.addProperty("vintage_id", vintageId);
            APISingleton.getService().updateMedia(mediaId, jsonObject).execute();
        }
    }

    /**
     * Marks the row confirmed for the given year without choosing a new wine. It goes through the
     * same updateImportRow path as the other edits.
     */
    public void confirmWine(int year) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("confirmed", true);
                jsonObject.addProperty("year", year);
                updateImportRow(jsonObject);
            } catch(APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void searchWines(String query) {
        view.showProgressIndicator();
        // cancel(true) interrupts the running task. The interrupt checks inside the task then stop
        // it from posting stale results, although a blocking call may still finish first.
        if(future != null) {
            future.cancel(true);
        }

        // submit() rather than execute() so that the Future can be kept for cancellation.
        future = threadPoolExecutor.submit(() -> {
            try {
                Response<ArrayList<Wine>> response = APISingleton.getService().searchWines(query, 0, 50).execute();
                // Checked right after the blocking request, so a search replaced while waiting
                // does no caching.
                if(Thread.interrupted()) {
                    return;
                }
                if(threadPoolExecutor.isShutdown()) {
                    return;
                }
                if(!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                //Cache wines
                ArrayList<Wine> wineArray = response.body();

                ArrayList<PotentialMatch> potentialMatchList = new ArrayList<>();

                //Add all wines to Database
                DBHelper.getInstance().openDatabase();
                // Caches and flags the wines the same way doFullLoad does, but the list goes only
                // to the view; potentialMatches is left unchanged.
                for (Wine w : wineArray) {
                    w.setEnabled(true);
                    w.setSelectable(true);
                    DBHelper.getInstance().updateWineTable(w);
                    PotentialMatch pm = new PotentialMatch();
                    pm.setWine(w);
                    potentialMatchList.add(pm);
                }
                DBHelper.getInstance().closeDatabase();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, potentialMatchList));
            } catch (APIException e) {
                // Unlike the other catch blocks, API errors in the search tasks are posted without
                // checking for cancellation, so a replaced search can still report its failure.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Autocomplete lookup for brands. The returned rows are flagged enabled and selectable but not
     * written to the database.
     */
    public void searchBrands(String query) {
        view.showProgressIndicator();
        if(future != null) {
            future.cancel(true);
        }

        future = threadPoolExecutor.submit(() -> {
            try {
                Response<ArrayList<AutoRow>> response = APISingleton.getService().searchBrands(query).execute();
                if(Thread.interrupted()) {
                    return;
                }
                if(threadPoolExecutor.isShutdown()) {
                    return;
                }

                if(!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                for(AutoRow autoRow : response.body()) {
                    autoRow.setEnabled(true);
                    autoRow.setSelectable(true);
                }

                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                // The same list the flags were set on is sent as msg.obj, and the view receives it
                // through searchBrandsComplete.
                handler.sendMessage(handler.obtainMessage(SEARCH_BRANDS_COMPLETE, response.body()));
            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void searchGeographies(String query) {
        view.showProgressIndicator();
        if(future != null) {
            future.cancel(true);
        }

        future = threadPoolExecutor.submit(() -> {
            try {
                Response<ArrayList<AutoRow>> response = APISingleton.getService().searchGeographies(query).execute();
                if(Thread.interrupted()) {
                    return;
                }
                if(threadPoolExecutor.isShutdown()) {
                    return;
                }

                if(!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                for(AutoRow autoRow : response.body()) {
                    autoRow.setEnabled(true);
                    autoRow.setSelectable(true);
                    // Geography rows additionally get the geography flag, which sets them apart
                    // from brand and grape rows that otherwise share the AutoRow type.
                    autoRow.setGeography(true);
                }

                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(SEARCH_GEOGRAPHIES_COMPLETE, response.body()));
            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Same flow as searchBrands, but for grapes, reported under SEARCH_GRAPES_COMPLETE.
     */
    public void searchGrapes(String query) {
        view.showProgressIndicator();
        if(future != null) {
            future.cancel(true);
        }

        future = threadPoolExecutor.submit(() -> {
            try {
                Response<ArrayList<AutoRow>> response = APISingleton.getService().searchGrapes(query).execute();
                if(Thread.interrupted()) {
                    return;
                }

                if(threadPoolExecutor.isShutdown()) {
                    return;
                }

                if(!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                for(AutoRow autoRow : response.body()) {
                    autoRow.setEnabled(true);
                    autoRow.setSelectable(true);
                }

                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(SEARCH_GRAPES_COMPLETE, response.body()));
            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Lists wines for one brand. It posts under SEARCH_COMPLETE like searchWines, so the view
     * replaces its match list through swapData.
     */
    public void brandSearch(String brand) {
        view.showProgressIndicator();
        if(future != null) {
            future.cancel(true);
        }

        future = threadPoolExecutor.submit(() -> {
            try {
                Response<ArrayList<Wine>> response = APISingleton.getService().moreByBrand(brand, 0, 50).execute();
                if(Thread.interrupted()) {
                    return;
                }
                if(threadPoolExecutor.isShutdown()) {
                    return;
                }
                if(!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                //Cache wines
                ArrayList<Wine> wineArray = response.body();

                ArrayList<PotentialMatch> potentialMatchList = new ArrayList<>();

                //Add all wines to Database
                DBHelper.getInstance().openDatabase();
                for (Wine w : wineArray) {
                    w.setEnabled(true);
                    w.setSelectable(true);
                    DBHelper.getInstance().updateWineTable(w);
                    PotentialMatch pm = new PotentialMatch();
                    pm.setWine(w);
                    potentialMatchList.add(pm);
                }
                DBHelper.getInstance().closeDatabase();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, potentialMatchList));
            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Pool wrapper for any caller-built edit body, with the same error reporting as confirmWine.
     */
    public void updateImportRowInBackground(JsonObject jsonObject) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                updateImportRow(jsonObject);
            } catch(APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Blocking network and database work, so it runs inside pool tasks. It sends the edit, saves
     * the returned etag, stores the server's row, reloads it and notifies listeners. It throws
     * APIException on an unsuccessful reply and IOException on transport failure, leaving
     * importRow unchanged in both cases.
     */
    public void updateImportRow(JsonObject jsonObject) throws APIException, IOException {
        Response<ImportRow> response = APISingleton.getService().editImportRow(ImportRowsPresenter.importObject.getId(), importRow.getId(), jsonObject).execute();
        if(!response.isSuccessful()) {
            throw new APIException(response.errorBody());
        }

        //Retain the etag
        Tools.saveImportEtag(response, ImportRowsPresenter.importObject.getId());

        DBHelper.getInstance().openDatabase();
        DBHelper.getInstance().updateImportRowTable(ImportRowsPresenter.importObject, response.body());
        // Reloaded from the database by importRowId rather than taken from the response, so the
        // field matches the stored form.
        importRow = DBHelper.getInstance().getImportRow(importRowId);
        DBHelper.getInstance().closeDatabase();

        // Posted to EventBus even when the task was cancelled; only the view message below is
        // suppressed.
        EventBus.getDefault().post(importRow);

        if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(UPDATE_IMPORT_ROW_DONE));
    }

    /**
     * Sends a parameters array for the row. The reply body is not parsed; only its success status
     * and etag are used.
     */
    public void updateImportRowParametersInBackground(JsonArray jsonArray) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                Response<ResponseBody> response = APISingleton.getService().importRowParameters(ImportRowsPresenter.importObject.getId(), importRow.getId(), jsonArray).execute();
                if(!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                //Retain the etag
                Tools.saveImportEtag(response, ImportRowsPresenter.importObject.getId());

                DBHelper.getInstance().openDatabase();
                // The parameters are merged into the in-memory row, which is then written back
                // locally, so importRow is updated without a reload.
                importRow.addParameters(jsonArray);
                DBHelper.getInstance().updateImportRowTable(ImportRowsPresenter.importObject, importRow);
                DBHelper.getInstance().closeDatabase();

                EventBus.getDefault().post(importRow);

                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(UPDATE_IMPORT_ROW_DONE));
            } catch(APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }
}
