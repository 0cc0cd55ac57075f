/*
 * Loads one wine collection and its grouped wine orderings from the server into the local
 * database, shows them in a view, and runs the collection's edits, downloads and deletion. Each
 * network task runs on threadPoolExecutor and reports back by sending a what code to a handler on
 * the main looper, which maps the code to a view call. A full load runs in order: cached copy,
 * permissions, collection, then paged group orderings with their tags and wines. The static
 * collection and wineResults are written by pool threads and read by the handler and by the
 * EventBus subscribers on the main thread.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.api.AlreadyLoadedException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.EditChannelDone;
import com.lorlerel.manager.models.EditCollectionDone;
import com.lorlerel.manager.models.EditOrderingDone;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.models.ManagerWineResults;
import com.lorlerel.manager.models.Permission;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.UpdateWineResults;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class ManagerCollectionDetailsPresenter extends BasePresenter<ManagerCollectionDetailsMvpView> {

    /**
     * Handler what codes start at 100 so they never clash with the plain 0 and 1 that the catch
     * blocks send for API and I/O failures.
     */
    private static final int GET_WINES_SUCCESS = 100;
    private static final int UPDATE_COLLECTION_SUCCESS = 101;
    private static final int DELETE_COLLECTION_SUCCESS = 102;
    private static final int DOWNLOAD_SUCCESS = 103;
    private static final int GET_WINE_FAIL = 104;
    private static final int COLLECTION_FINISHED_LOADING = 105;
    /**
     * The two _DONT_HIDE codes are handled without calling super.handleMessage, unlike their plain
     * counterparts.
     */
    private static final int UPDATE_COLLECTION_SUCCESS_DONT_HIDE = 106;
    private static final int GET_WINES_SUCCESS_DONT_HIDE = 107;

    /**
     * Static, so every instance of this presenter reads and replaces the same collection and
     * wineResults. They are assigned on pool threads and read by the handler on the main thread.
     */
    public static Collection collection;
    public static ManagerWineResults wineResults;

    private Semaphore groupsSemaphore = new Semaphore(5);
    /**
     * Set in the constructor and by setNewCollection. pulledToRefresh, updateImportRow and the
     * PDF format use these ids.
     */
    private long collection_id, channel_id;
    // Set when a page request in getGroups gives up after its last retry.
    private volatile boolean groupsFailed;
    // Channel could be null!
    private Channel channel;

    /**
     * Cleared at the start of each doFullLoad. Set again when a cached copy is shown, or when the
     * handler processes COLLECTION_FINISHED_LOADING.
     */
    private boolean doneLoading;

    public ManagerCollectionDetailsPresenter(long collection_id, long channel_id, ManagerCollectionDetailsMvpView view) {
        super(view);
        this.collection_id = collection_id;
        this.channel_id = channel_id;
        // The handler runs on the main looper, so every view call below happens on the UI thread,
        // whichever pool thread sent the message.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message message) {
                // GET_WINES_SUCCESS reads the wineResults field rather than message.obj, so
                // senders that attach no object still show the latest results.
                if(message.what == GET_WINES_SUCCESS) {
                    super.handleMessage(message);
                    view.swapData(wineResults);
                } else if(message.what == UPDATE_COLLECTION_SUCCESS) {
                    super.handleMessage(message);
                    view.collectionUpdated(collection);
                } else if(message.what == UPDATE_COLLECTION_SUCCESS_DONT_HIDE) {
                    view.collectionUpdated(collection);
                } else if(message.what == GET_WINES_SUCCESS_DONT_HIDE) {
                    view.swapData(wineResults);
                } else if(message.what == DELETE_COLLECTION_SUCCESS) {
                    super.handleMessage(message);
                    view.collectionDeleted();
                } else if(message.what == DOWNLOAD_SUCCESS) {
                    super.handleMessage(message);
                    view.downloadSuccess((File)message.obj);
                } else if(message.what == GET_WINE_FAIL) {
                    super.handleMessage(message);
                    view.showSnackBar(WineRing.getAppContext().getString(R.string.id_error), true);
                } else if(message.what == COLLECTION_FINISHED_LOADING) {
                    super.handleMessage(message);
                    view.stopRepeatingWork();
                    view.collectionFinishedLoading();
                    ManagerCollectionDetailsPresenter.this.doneLoading = true;
                } else {
                    super.handleMessage(message);
                    view.error();
                }
            }
        };
        // The constructor starts a non-forced load at once, so a cached collection, if any, is
        // shown before the server answers.
        view.showProgressIndicator();
        doFullLoad(false, collection_id, channel_id);
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Replaces the ids that pulledToRefresh and updateImportRow reuse, then starts a non-forced
     * load of the new collection.
     */
    public void setNewCollection(long collection_id, long channel_id) {
        this.collection_id = collection_id;
        this.channel_id = channel_id;
        doFullLoad(false, collection_id, channel_id);
    }

    public boolean isDoneLoading() {
        return doneLoading;
    }

    /**
     * Runs the whole load as one pool task. Example: on the first ever load hasLoaded is false, so
     * nothing is shown from cache, wineResults is built from the fresh collection, and each page
     * pushes an update. On a later load with an unchanged etag the cached copy is shown and
     * getCollectionFromAPI throws AlreadyLoadedException, so the groups are skipped. With
     * forceLoad (pull to refresh) the cache is skipped, the etag check is off, and pages send no
     * per-page updates.
     */
    public void doFullLoad(final boolean forceLoad, final long collection_id, final long channel_id) {
        doneLoading = false;
        view.startRepeatingWork();
        threadPoolExecutor.execute(() -> {
            try {
                Tools.getSharedPreferences().edit().putLong("selectedCollectionId", collection_id).commit();
                // A zero channel id leaves channel as it was, which may still be null.
                if(channel_id != 0L) {
                    DBHelper.getInstance().openDatabase();
                    channel = DBHelper.getInstance().getChannel(channel_id);
                    DBHelper.getInstance().closeDatabase();
                }

                boolean alreadyShown = showCollectionIfWeHaveIt(collection_id, forceLoad);
                // Thread.interrupted() clears the thread's interrupt flag as it reads it. Each of
                // these checks therefore reports only interrupts that arrived since the last
                // check.
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                loadPermissions(collection_id);
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                collection = getCollectionFromAPI(collection_id, forceLoad);
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;

                // When a cached copy was shown, or the load is forced, the wineResults already on
                // screen stays in place and getGroupItems updates it page by page.
                if(!forceLoad && !alreadyShown) {
                    wineResults = new ManagerWineResults(collection);
                    handler.obtainMessage(GET_WINES_SUCCESS, wineResults).sendToTarget();
                }
                getGroups(!alreadyShown && !forceLoad);
                // hasLoaded is only marked once every page has arrived and been stored. A failed
                // or interrupted group fetch leaves the flag false, so the next load fetches
                // everything again.
                if(Thread.interrupted() || threadPoolExecutor.isShutdown() || groupsFailed) return;
                Tools.getSharedPreferences().edit().putBoolean("hasLoaded" + collection_id, true).commit();

                handler.obtainMessage(COLLECTION_FINISHED_LOADING).sendToTarget();

            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException | InterruptedException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            } catch (AlreadyLoadedException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.obtainMessage(COLLECTION_FINISHED_LOADING).sendToTarget();
            }
        });
    }

    /**
     * Permission flags start from the channel's admin and editor flags, with viewer always true. A
     * successful response can only raise them: an admin answer sets all three, an editor answer
     * sets editor and viewer. Example: a channel editor who is only a viewer of this collection
     * keeps editor true. An unsuccessful response keeps the defaults and throws nothing.
     */
    public void loadPermissions(long collectionId) throws APIException, IOException {
        Tools.getSharedPreferences().edit().putBoolean("selectedCollectionAdmin", Tools.getSharedPreferences().getBoolean("selectedChannelAdmin", false)).commit();
        Tools.getSharedPreferences().edit().putBoolean("selectedCollectionEditor", Tools.getSharedPreferences().getBoolean("selectedChannelEditor", false)).commit();
        Tools.getSharedPreferences().edit().putBoolean("selectedCollectionViewer", true).commit();

        Response<Permission> permissionResponse = APISingleton.getService().myCollectionPermission(collectionId).execute();
        if(permissionResponse.isSuccessful()) {
            Permission permission = permissionResponse.body();
            if(permission.isIs_admin()) {
                Tools.getSharedPreferences().edit().putBoolean("selectedCollectionAdmin", true).commit();
                Tools.getSharedPreferences().edit().putBoolean("selectedCollectionEditor", true).commit();
                Tools.getSharedPreferences().edit().putBoolean("selectedCollectionViewer", true).commit();
            } else if(permission.isIs_editor()) {
                Tools.getSharedPreferences().edit().putBoolean("selectedCollectionEditor", true).commit();
                Tools.getSharedPreferences().edit().putBoolean("selectedCollectionViewer", true).commit();
            } else if(permission.isIs_viewer()) {
                Tools.getSharedPreferences().edit().putBoolean("selectedCollectionViewer", true).commit();
            }
        }
    }

    public Collection getCollection() {
        return collection;
    }

    /**
     * Fetches every group's orderings in pages of 100 and runs the pages on the pool. The
     * semaphore's five permits throttle submission: each page is submitted before its permit is
     * taken, so at most five pages hold permits plus the one just submitted. When all pages are
     * done and none failed, the stored orderings of each group are replaced. An interruption
     * while submitting returns at once, without waiting for pages already running and without
     * writing to the database.
     */
    public void getGroups(boolean sendUpdates) throws InterruptedException {
        final Collection.Version version = collection.getFirstVersion();
        HashMap<Collection.Version.Group, ArrayList<Collection.Version.Group.Ordering>> orderingMap = new HashMap<>();
        // Reset before any page starts, because the page tasks only ever set it to true.
        groupsFailed = false;

        // Each group gets its own list in orderingMap, and its page tasks append into that list.
        // The lists are later written to the database group by group.
        for(Collection.Version.Group group:version.getGroups()) {
            ArrayList<Collection.Version.Group.Ordering> orderings = new ArrayList<>();
            orderingMap.put(group, orderings);

            // The bound uses <=, so a group with N orderings gets floor(N/100)+1 requests.
            // Example: N=250 gives offsets 0, 100 and 200. N=200 also gives offsets 0, 100 and
            // 200, and the last page comes back empty. N=0 still makes one request at offset 0.
            for (int i = 0; i <= group.getOrderingsCount(); i+=100) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                final int offset = i;
                final Collection.Version.Group finalGroup = group;
                threadPoolExecutor.execute(() -> {
                    ArrayList<Collection.Version.Group.Ordering> page = getGroupItems(version, finalGroup, sendUpdates, 100, offset, 0);
                    // Pages of the same group finish on different pool threads, so appends to the
                    // shared list are serialized. The order in the list is the order in which
                    // pages finish, not the offset order.
                    synchronized (orderings) {
                        orderings.addAll(page);
                    }
                    // getGroupItems catches every Exception and returns a list, so the permit is
                    // given back whether the page succeeded or failed.
                    groupsSemaphore.release();
                });
                // Blocks once five permits are held. An InterruptedException here propagates out
                // to doFullLoad's catch, which sends message 1 unless the executor is shutting
                // down.
                groupsSemaphore.acquire();
            }
        }

        // Wait until every page request has released its permit
        while(groupsSemaphore.availablePermits() != 5) Thread.sleep(100);
        if(groupsFailed) return;

        DBHelper.getInstance().openDatabase();
        for(Collection.Version.Group group:version.getGroups()) {
            ArrayList<Collection.Version.Group.Ordering> orderings = orderingMap.get(group);
            // Clearing each group's stored orderings before writing the fetched ones drops any
            // ordering the server no longer returns.
            DBHelper.getInstance().clearGroupOrderings(group);
            DBHelper.getInstance().updateOrderingTable(orderings);
        }
        // Re-reads the collection after the orderings are written, so wineResults is built from
        // what is now stored. Every presenter is handed this copy too, after the one
        // getCollectionFromAPI handed on before the orderings were stored.
        collection = DBHelper.getInstance().getCollection(collection.getId());
        DBHelper.getInstance().closeDatabase();
        wineResults = new ManagerWineResults(collection, true);
        // Sent without an object. The handler reads the freshly rebuilt wineResults field.
        handler.obtainMessage(GET_WINES_SUCCESS).sendToTarget();
        EventBus.getDefault().post(new EditCollectionDone(collection, false));
    }

    /**
     * Fetches one page of a group's orderings, then the tags those orderings point to, then the
     * wines for those tags' vintages. It stores tags and wines locally, links ordering, tag,
     * vintage and wine objects together, and merges the page into wineResults at its offset. It
     * returns the page's orderings, or an empty list when interrupted or after the last failed
     * attempt.
     */
    public ArrayList<Collection.Version.Group.Ordering> getGroupItems(Collection.Version version, Collection.Version.Group group, boolean sendUpdates, int pageLimit, int offset, int tries) {
        try {
            if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return new ArrayList<>();

            Response<ArrayList<Collection.Version.Group.Ordering>> response = APISingleton.getService().getOrderings(collection.getId(), version.getId(), group.getId(), pageLimit, offset).execute();

            if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return new ArrayList<>();
            // Throwing inside the try sends API errors to the retry logic below, along with any
            // other exception.
            if(!response.isSuccessful()) throw new APIException(response.errorBody());
            Tools.saveCollectionEtag(response, collection.getId());

            final ArrayList<Collection.Version.Group.Ordering> orderings = response.body();
            // Only a non-empty page needs the tag and wine requests. An empty page still calls
            // updateResultsWithFinalWines with empty lists and false for the last argument.
            if(orderings.size() != 0) {
                ArrayList<Long> collection_vintages_tag_ids = new ArrayList<>();
                for(Collection.Version.Group.Ordering ordering:orderings) {
                    collection_vintages_tag_ids.add(ordering.getCollectionVintageTagId());
                    ordering.setGroupId(group.getId());
                }

                Response<ArrayList<Tag>> tagResponse = APISingleton.getService().getTags(collection.getId(), collection_vintages_tag_ids).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return new ArrayList<>();
                if(!tagResponse.isSuccessful()) throw new APIException(tagResponse.errorBody());
                Tools.saveCollectionEtag(tagResponse, collection.getId());

                final ArrayList<Tag> tags = tagResponse.body();
                DBHelper.getInstance().openDatabase();
                ArrayList<Long> vintageIds = new ArrayList<>();

                for(Tag tag:tags) {
                    for(Collection.Version.Group.Ordering ordering:orderings) {
                        // Each tag is attached to the first ordering with the same collection
                        // vintage tag id. Tags that match no ordering are not stored, but their
                        // vintage id is still collected below.
                        if(ordering.getCollectionVintageTagId() == tag.getId()) {
                            DBHelper.getInstance().updateTagTable(0L, ordering, tag);
                            ordering.setTag(tag);
                            break;
                        }
                    }
                    vintageIds.add(tag.getVintageId());
                }
                DBHelper.getInstance().closeDatabase();

                final Response<ArrayList<Wine>> wineResponse = APISingleton.getService().getWines(vintageIds).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return new ArrayList<>();
                if(!wineResponse.isSuccessful()) throw new APIException(wineResponse.errorBody());

                final ArrayList<Wine> wines = wineResponse.body();
                DBHelper.getInstance().openDatabase();

                for (Wine wine:wines) {
                    DBHelper.getInstance().updateWineTable(wine);
                    // Vintages and tags are linked both ways by vintage id. One vintage may
                    // collect several tags.
                    for(Vintage vintage:wine.getVintages()) {
                        vintage.setWine(wine);
                        for(Tag tag:tags) {
                            if(vintage.getId() == tag.getVintageId()) {
                                vintage.addTag(tag);
                                tag.setVintage(vintage);
                            }
                        }
                    }
                }
                DBHelper.getInstance().closeDatabase();

                // The last argument is true only when the page came back full. Example: with
                // pageLimit 100, a page of 100 orderings passes true and a page of 37 passes
                // false.
                wineResults.updateResultsWithFinalWines(group, Collection.Version.Group.Ordering.sortOrders(orderings), wines, tags, offset, orderings.size() == pageLimit);
            } else {
                wineResults.updateResultsWithFinalWines(group, Collection.Version.Group.Ordering.sortOrders(orderings), new ArrayList<>(), new ArrayList<>(), offset, false);
            }

            // Per-page updates are only sent when doFullLoad asked for them, which means a
            // non-forced load that showed nothing from cache.
            if(sendUpdates) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return new ArrayList<>();
                else handler.obtainMessage(GET_WINES_SUCCESS, wineResults).sendToTarget();
            }

            return orderings;
        } catch (Exception e) {
            // tries starts at 0 and the method calls itself with tries+1, so a page is attempted
            // three times (tries 0, 1 and 2) before groupsFailed is set and message 1 is sent.
            if(tries > 1) {
                groupsFailed = true;
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return new ArrayList<>();
                handler.obtainMessage(1).sendToTarget();
                e.printStackTrace();
                return new ArrayList<>();
            } else {
                return getGroupItems(version, group, sendUpdates, pageLimit, offset, tries + 1);
            }
        }
    }

    /**
     * Fetches the collection, decides whether a reload is needed, and if so replaces the stored
     * copy and notifies the view and EventBus listeners. The order of the checks matters: the etag
     * is compared before saveCollectionEtag overwrites it, so the comparison is always against the
     * etag stored by an earlier request.
     */
    public Collection getCollectionFromAPI(long collectionId, boolean forceLoad) throws APIException, IOException, InterruptedException, AlreadyLoadedException {
        Response<Collection> response = APISingleton.getService().getCollection(collectionId).execute();
        if(!response.isSuccessful()) throw new APIException(response.errorBody());
        // The reload is skipped only when all three hold: the collection has fully loaded before,
        // the stored etag equals the response header ignoring case, and the load is not forced. A
        // missing header never matches, because equalsIgnoreCase(null) returns false.
        if(Tools.getSharedPreferences().getBoolean("hasLoaded" + collectionId, false) && Tools.getSharedPreferences().getString("collection_etag_" + collectionId, "").equalsIgnoreCase(response.headers().get("collection_etag")) && !forceLoad) {
            throw new AlreadyLoadedException();
        }

        Tools.saveCollectionEtag(response, collectionId);
        collection = response.body();
        DBHelper.getInstance().openDatabase();
        // Deleting before inserting replaces the stored collection rather than merging into it.
        // Both run in one transaction, so a reader on another thread waits for the whole replace.
        // The returned object is then read back from the database.
        DBHelper.getInstance().getOurDatabase().beginTransaction();
        DBHelper.getInstance().deleteCollection(collection);
        DBHelper.getInstance().updateCollectionTable(collection);
        DBHelper.getInstance().getOurDatabase().setTransactionSuccessful();
        DBHelper.getInstance().getOurDatabase().endTransaction();
        collection = DBHelper.getInstance().getCollection(collectionId);
        DBHelper.getInstance().closeDatabase();

        // A forced load sends the _DONT_HIDE variant, which the handler processes without calling
        // super.handleMessage.
        if(forceLoad) {
            handler.obtainMessage(UPDATE_COLLECTION_SUCCESS_DONT_HIDE).sendToTarget();
        } else {
            handler.obtainMessage(UPDATE_COLLECTION_SUCCESS).sendToTarget();
        }

        EditCollectionDone done = new EditCollectionDone(collection, false);
        EventBus.getDefault().post(done);

        return collection;
    }

    /**
     * Shows the stored collection without any network call when it has fully loaded before and the
     * load is not forced. It returns whether it did so, which tells doFullLoad not to rebuild
     * wineResults or request per-page updates. doneLoading becomes true here, before the server
     * refresh in doFullLoad has finished.
     */
    public boolean showCollectionIfWeHaveIt(long collectionId, boolean forceLoad) {
        if(Tools.getSharedPreferences().getBoolean("hasLoaded" + collectionId, false) && !forceLoad) {
            DBHelper.getInstance().openDatabase();
            collection = DBHelper.getInstance().getCollection(collectionId);
            DBHelper.getInstance().closeDatabase();
            wineResults = new ManagerWineResults(collection, true);
            // wineResults is already rebuilt when an interrupt is seen here. Only the messages to
            // the view are skipped.
            if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return false;
            handler.obtainMessage(GET_WINES_SUCCESS_DONT_HIDE).sendToTarget();
            handler.obtainMessage(UPDATE_COLLECTION_SUCCESS_DONT_HIDE).sendToTarget();
            doneLoading = true;
            return true;
        }
        return false;
    }

    /**
     * Downloads an export of the collection into the public Downloads folder, named after the
     * collection id. Example: type "excel" gives <id>.xlsx and type "csv" gives <id>.csv. An
     * existing file with that name is overwritten.
     */
    public void downloadData(final String type) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                Response<ResponseBody> response = APISingleton.getService().downloadData(collection.getId(), type).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;

                if(!response.isSuccessful()) throw new APIException(response.errorBody());

                InputStream body = response.body().byteStream();
                if (body != null) {
                    File downloadDir = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    String extension = type.equalsIgnoreCase("excel") ? ".xlsx" : "." + type;
                    File dataFile = new File(downloadDir, Long.toString(collection.getId())
                            + extension);
                    OutputStream stream = new FileOutputStream(dataFile);
                    try {
                        byte data[] = new byte[4096];
                        int count;
                        while ((count = body.read(data)) != -1) {
                            stream.write(data, 0, count);
                        }
                        stream.flush();
                        handler.sendMessage(handler.obtainMessage(DOWNLOAD_SUCCESS, dataFile));
                    } catch (IOException e) {
                        dataFile.delete();
                        throw e;
                    } finally {
                        stream.close();
                        body.close();
                    }
                }
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Makes two requests. The first creates a PDF on the server from this fixed layout and returns
     * its id. The second downloads that PDF into Downloads as <id>.pdf, with the same partial-file
     * cleanup as downloadData.
     */
    public void downloadPDF() {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                JsonObject format = new JsonObject();
                format.addProperty("black_and_white", 0);
                format.addProperty("bottom_margin", 1);
                // This property takes the presenter's collection_id field, while the URL paths
                // take collection.getId().
                format.addProperty("collection_id", collection_id);
                format.addProperty("display_group_names", collection.isDisplayGroupHeadings());
                format.addProperty("display_image_only_on_first_page", true);
                format.addProperty("display_page_numbers", 1);
                format.addProperty("display_titles_only_on_first_page", true);
                format.addProperty("file_name", Long.toString(collection.getId()));
                format.addProperty("group_name_all_caps", true);
                format.addProperty("group_name_font_size", 14);
                format.addProperty("group_name_font_style", "");
                format.addProperty("left_margin", 1);
                format.addProperty("page_height", 11);
                format.addProperty("page_limit", 0);
                format.addProperty("page_width", 8.5);
                format.addProperty("right_margin", 1);
                format.addProperty("save_name", "");
                format.addProperty("sub_title", "");
                format.addProperty("sub_title_font_size", 14);
                format.addProperty("sub_title_font_style", "");
                format.addProperty("title", collection.getName());
                format.addProperty("title_font_size", 16);
                format.addProperty("title_font_style", "");
                format.addProperty("top_margin", 1);
                format.addProperty("wine_comment_font_size", "");
                format.addProperty("wine_comment_font_style", "");
                format.addProperty("wine_info_font_size", 10);
                format.addProperty("wine_info_font_style", "I");
                format.addProperty("wine_name_all_caps", false);
                format.addProperty("wine_name_font_size", 12);
                format.addProperty("wine_name_font_style", "");

                Response<JsonObject> pdfIdResponse = APISingleton.getService().createPDF(collection.getId(), format).execute();

                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;

                if(!pdfIdResponse.isSuccessful()) throw new APIException(pdfIdResponse.errorBody());

                // The create call's JSON response must contain a numeric "id". That id is what
                // selects the PDF in the download request.
                long id = pdfIdResponse.body().get("id").getAsLong();

                Response<ResponseBody> pdfResponse = APISingleton.getService().downloadPDF(collection.getId(), id).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!pdfResponse.isSuccessful()) throw new APIException(pdfResponse.errorBody());

                InputStream body = pdfResponse.body().byteStream();
                if (body != null) {
                    File downloadDir = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File pdfFile = new File(downloadDir, Long.toString(collection.getId())
                            + ".pdf");
                    OutputStream stream = new FileOutputStream(pdfFile);
                    try {
                        byte data[] = new byte[4096];
                        int count;
                        while ((count = body.read(data)) != -1) {
                            stream.write(data, 0, count);
                        }
                        stream.flush();
                        handler.sendMessage(handler.obtainMessage(DOWNLOAD_SUCCESS, pdfFile));
                    } catch (IOException e) {
                        pdfFile.delete();
                        throw e;
                    } finally {
                        stream.close();
                        body.close();
                    }
                }
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Adds a wine to a group in the local database only; no server request carries the new
     * ordering here. When isWine is true, id is a wine id and the wine's most recent vintage is
     * used. Otherwise id is a vintage id, sent through the same getWines call that getGroupItems
     * makes with vintage ids.
     */
    public void addWine(boolean isWine, long id, Collection.Version.Group group) {
        view.showProgressIndicator();
        // The id is read on the calling thread, before the task runs, so a later replacement of
        // the static collection does not change which collection the wine is added to.
        final long collectionId = collection.getId();

        threadPoolExecutor.execute(() -> {
            try {
                Vintage vintage;
                Wine wine;
                if(isWine) {
                    Response<Wine> response = APISingleton.getService().getWine(id).execute();
                    if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                    if (!response.isSuccessful()) throw new APIException(response.errorBody());
                    wine = response.body();
                    vintage = wine.getMostRecentVintage();
                } else {
                    ArrayList<Long> params = new ArrayList<>();
                    params.add(id);

                    Response<ArrayList<Wine>> response = APISingleton.getService().getWines(params).execute();
                    if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                    if (!response.isSuccessful()) throw new APIException(response.errorBody());
                    // When no wine matches the vintage id, GET_WINE_FAIL shows the snack bar. The
                    // APIException thrown next also sends message 0, so view.error() follows.
                    if(response.body().size() == 0) {
                        handler.sendMessage(handler.obtainMessage(GET_WINE_FAIL));
                        throw new APIException(response.errorBody());
                    }
                    wine = response.body().get(0);
                    vintage = wine.getVintageWithId(id);
                }

                vintage.setWine(wine);
                Tag tag = new Tag("collection", vintage.getYear(), collectionId);
                tag.setVintageId(vintage.getId());
                tag.setWineId(wine.getId());
                tag.setVintage(vintage);
                vintage.addTag(tag);
                // The new ordering gets a fixed order value of 10000.
                Collection.Version.Group.Ordering ordering = new Collection.Version.Group.Ordering(tag, group.getId(), 10000);
                ordering.setTag(tag);
                tag.setOrdering(ordering);

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateWineTable(wine);
                DBHelper.getInstance().updateOrderingTable(ordering.getGroupId(), ordering);
                DBHelper.getInstance().closeDatabase();

                // The timestamp is reset to 0 right before Tools.checkAndRunManagerDirtyWineUpload
                // runs.
                Tools.getSharedPreferences().edit().putLong("lastUploadedManagerDirty", 0L).apply();
                Tools.checkAndRunManagerDirtyWineUpload();

                Tools.postUpdateToCollection(collectionId);
            } catch (APIException e) {
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the changed collection fields to the server, stores the collection it returns, and
     * leaves the follow-up to Tools.postUpdateToCollection.
     */
    public void editCollection(JsonObject collectionFields) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                Response<Collection> response = APISingleton.getService().editCollection(collection.getId(), collectionFields).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!response.isSuccessful()) throw new APIException(response.errorBody());
                Tools.saveCollectionEtag(response, collection.getId());

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateCollectionTable(response.body());
                DBHelper.getInstance().closeDatabase();

                Tools.postUpdateToCollection(collection.getId());
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Deletes the group on the server first. The local copy is removed only after the server
     * reports success.
     */
    public void deleteGroup(long versionId, Collection.Version.Group group) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                Response<ResponseBody> response = APISingleton.getService().deleteGroup(collection.getId(), versionId, group.getId()).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!response.isSuccessful()) throw new APIException(response.errorBody());
                Tools.saveCollectionEtag(response, collection.getId());

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().deleteGroup(group);
                DBHelper.getInstance().closeDatabase();

                Tools.postUpdateToCollection(collection.getId());
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void editGroup(long versionId, long groupId, String groupName) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                JsonObject data = new JsonObject();
                data.addProperty("name", groupName);

                // A group id of 0 means a new group appended after the last one
                if(groupId == 0L) {
                    // The new group's order is one past the last group in the first version.
                    // Example: if the last group's order is 4, the new group gets 5. This assumes
                    // the first version has at least one group.
                    data.addProperty("order", collection.getFirstVersion().getGroups().get(collection.getFirstVersion().getGroups().size() - 1).getOrder() + 1);
                    Response<Collection.Version.Group> response = APISingleton.getService().addGroup(collection.getId(), versionId, data).execute();
                    if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                    if(!response.isSuccessful()) throw new APIException(response.errorBody());
                    Tools.saveCollectionEtag(response, collection.getId());

                    DBHelper.getInstance().openDatabase();
                    DBHelper.getInstance().updateGroupTable(collection.getFirstVersion(), response.body());
                    DBHelper.getInstance().closeDatabase();

                    Tools.postUpdateToCollection(collection.getId());
                } else {
                    Response<Collection.Version.Group> response = APISingleton.getService().editGroup(collection.getId(), versionId, groupId, data).execute();
                    if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                    if(!response.isSuccessful()) throw new APIException(response.errorBody());
                    Tools.saveCollectionEtag(response, collection.getId());

                    DBHelper.getInstance().openDatabase();
                    DBHelper.getInstance().updateGroupTable(collection.getFirstVersion(), response.body());
                    DBHelper.getInstance().closeDatabase();

                    Tools.postUpdateToCollection(collection.getId());
                }
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Reorders groups on the server. The version the server returns is written over the stored
     * one.
     */
    public void moveGroup(long versionId, JsonObject group) {
        view.showProgressIndicator();
        final long collectionId = collection.getId();

        threadPoolExecutor.execute(() -> {
            try {
                Response<Collection.Version> response = APISingleton.getService().groupsReorder(collectionId, versionId, group).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!response.isSuccessful()) throw new APIException(response.errorBody());
                Tools.saveCollectionEtag(response, collectionId);

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateVersionTable(collection, response.body());
                DBHelper.getInstance().closeDatabase();

                Tools.postUpdateToCollection(collectionId);
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * The target group comes from the request's own "group_id" property, not from groupId, so an
     * ordering can be stored under a different group than the one in the URL. If several groups
     * share that id, the loop keeps the last match.
     */
    public void editOrderings(long versionId, long groupId, long orderingId, JsonObject ordering) {
        view.showProgressIndicator();
        final long collectionId = collection.getId();

        threadPoolExecutor.execute(() -> {
            try {
                Response<Collection.Version.Group.Ordering> response = APISingleton.getService().editOrderings(collectionId, versionId, groupId, orderingId, ordering).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!response.isSuccessful()) throw new APIException(response.errorBody());

                Tools.saveCollectionEtag(response, collectionId);

                long newGroupId = ordering.get("group_id").getAsLong();
                Collection.Version.Group newGroup = null;
                final Collection.Version.Group.Ordering newOrdering = response.body();
                for(Collection.Version.Group group:collection.getFirstVersion().getGroups()) {
                    if(group.getId() == newGroupId) {
                        newGroup = group;
                    }
                }

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateOrderingTable(newGroup.getId(), newOrdering);
                DBHelper.getInstance().closeDatabase();

                Tools.postUpdateToCollection(collectionId);
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the new ordering positions and stores every ordering the server returns under the
     * given group.
     */
    public void move(long versionId, Collection.Version.Group group, JsonArray orderingArray) {
        view.showProgressIndicator();
        final long collectionId = collection.getId();

        threadPoolExecutor.execute(() -> {
            try {
                Response<ArrayList<Collection.Version.Group.Ordering>> response = APISingleton.getService().reorder(collectionId, versionId, orderingArray).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!response.isSuccessful()) throw new APIException(response.errorBody());

                Tools.saveCollectionEtag(response, collectionId);

                Collection.Version.Group.Ordering ordering;
                final ArrayList<Collection.Version.Group.Ordering> newOrderings = response.body();

                DBHelper.getInstance().openDatabase();
                for(int i = 0; i < newOrderings.size(); i++) {
                    ordering = newOrderings.get(i);
                    DBHelper.getInstance().updateOrderingTable(group.getId(), ordering);
                }
                DBHelper.getInstance().closeDatabase();

                Tools.postUpdateToCollection(collectionId);
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Pull to refresh reloads the current ids with forceLoad, which skips the cache and the etag
     * check.
     */
    @Override
    public void pulledToRefresh() {
        doFullLoad(true, collection_id, channel_id);
    }

    /**
     * Only events for the collection this presenter shows are applied. The static collection is
     * replaced on the main thread before the pool task runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollection(final EditCollectionDone done) {
        if(collection.getId() == done.getCollection().getId()) {
            collection = done.getCollection();
            threadPoolExecutor.execute(() -> {
                // wineResults is rebuilt only when the event asks for it.
                // UPDATE_COLLECTION_SUCCESS is sent either way.
                if(done.isUpdateWineResults()) {
                    wineResults = new ManagerWineResults(collection, true);
                    if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                    handler.sendMessage(handler.obtainMessage(GET_WINES_SUCCESS, wineResults));
                }

                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(UPDATE_COLLECTION_SUCCESS));
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateOrdering(final EditOrderingDone done) {
        // A deleted ordering is removed from the collection and wineResults is rebuilt. An edited
        // ordering is changed in the collection while the existing wineResults object is kept.
        // Both cases then re-show the current wineResults.
        if(collection.getId() == done.getOrdering().getTag().getCollectionId()) {
            threadPoolExecutor.execute(() -> {
                if(done.isDeleted()) {
                    collection.deleteOrdering(done.getOrdering());
                    wineResults = new ManagerWineResults(collection, true);
                } else {
                    collection.updateOrdering(done.getOrdering());
                }

                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(GET_WINES_SUCCESS));
            });
        }
    }

    /**
     * Nothing is read from the event. It only makes the view show the current wineResults again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWineResults(final UpdateWineResults results) {
        threadPoolExecutor.execute(() -> {
            if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
            handler.sendMessage(handler.obtainMessage(GET_WINES_SUCCESS));
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateImportRow(ImportRow importRow) {
        // Only an import row with id -1 triggers a forced reload of the current collection. Other
        // rows are ignored.
        if(importRow.getId() == -1L) doFullLoad(true, collection_id, channel_id);
    }

    /**
     * Needs a channel, since the request path uses channel.getId(). After the server deletes the
     * collection, this clears its hasLoaded flag, removes it locally and reloads the channel. It
     * then posts channel, collection and user events and lowers the stored collection count by
     * one.
     */
    public void deleteCollection() {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                Response<ResponseBody> response = APISingleton.getService().deleteCollection(channel.getId(), collection.getId()).execute();
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!response.isSuccessful()) throw new APIException(response.errorBody());

                // The flag is keyed by the collection_id field, the id set in the constructor or
                // setNewCollection.
                Tools.getSharedPreferences().edit().remove("hasLoaded" + collection_id).apply();

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().deleteCollection(collection);
                channel = DBHelper.getInstance().getChannel(getChannel().getId());
                DBHelper.getInstance().closeDatabase();

                EditChannelDone done = new EditChannelDone(channel);
                EventBus.getDefault().post(done);
                EditCollectionDone done2 = new EditCollectionDone(collection);
                done2.setDeleted(true);
                EventBus.getDefault().post(done2);
                Tools.getSharedPreferences().edit().putInt("selectedChannelCollectionCount", Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) - 1).commit();
                EventBus.getDefault().post(Tools.getUser());

                // The EventBus posts and the count change above have already happened when this
                // check runs. An interrupt here only suppresses DELETE_COLLECTION_SUCCESS.
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(DELETE_COLLECTION_SUCCESS));
            } catch (APIException e) {
                if(!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }
}
