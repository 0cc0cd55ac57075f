/*
 * Loads one collection for a detail screen and keeps the view in step with it. A full load runs on
 * the thread pool: it first shows any copy cached in the local database, then fetches the
 * collection and stops early when an earlier load finished and the stored etag still matches.
 * Otherwise it pages every group's orderings, tags and wines in parallel before rewriting the
 * database and pushing fresh wine results. Worker threads never touch the view; they post integer
 * codes to a main-looper handler that forwards data to it. The collection and wine results sit in
 * static fields shared by the load, the event bus subscribers and the sort call.
 */
package com.lorlerel.manager.sections.collections.collection;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.api.AlreadyLoadedException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.EditCollectionDone;
import com.lorlerel.manager.models.EditOrderingDone;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.UpdateWineResults;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineResults;
import com.lorlerel.manager.models.WineSortType;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class CollectionDetailsPresenter extends BasePresenter<CollectionDetailsMvpView> {

    /**
     * Message codes posted by worker threads; the two DONT_HIDE codes are the only ones the
     * handler processes without first calling the base handler.
     */
    private static final int GET_WINES_SUCCESS = 100;
    private static final int SAVEDLISTS_ADD_SUCCESS = 101;
    private static final int SAVEDLISTS_REMOVE_SUCCESS = 102;
    private static final int UPDATE_COLLECTION_SUCCESS = 103;
    private static final int COLLECTION_FINISHED_LOADING = 104;
    private static final int UPDATE_COLLECTION_SUCCESS_DONT_HIDE = 106;
    private static final int GET_WINES_SUCCESS_DONT_HIDE = 107;

    private long collection_id;

    /**
     * Static, so shared by every instance of this presenter and rebuilt or mutated by the load,
     * the event handlers and the sort; the handler always sends this field to the view, not the
     * message object.
     */
    public static WineResults wineResults;

    private WineSortType wineSortType = WineSortType.getDefaultWineSortType();

    /**
     * Throttles page requests in getGroups; each page task returns one permit when it ends, and
     * all five back means every page has finished.
     */
    private Semaphore groupsSemaphore = new Semaphore(5);

    /**
     * Set by page tasks on pool threads and read by the loading thread, hence volatile; it stops
     * the database rewrite once any page has failed three times.
     */
    private volatile boolean groupLoadFailed;

    /**
     * Static and replaced wholesale by each load or edit event, so callers should re-read it
     * rather than keep a reference.
     */
    public static Collection collection;

    public CollectionDetailsPresenter(CollectionDetailsMvpView view) {
        super(view);

        // Bound to the main looper so view calls run on the UI thread however many pool threads
        // post messages.
        handler = new BaseHandler(Looper.getMainLooper(), view) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GET_WINES_SUCCESS) {
                    super.handleMessage(msg);

                    view.swapData(wineResults);

                } else if (msg.what == SAVEDLISTS_ADD_SUCCESS) {
                    super.handleMessage(msg);

                    String feedback = WineRing.getAppContext().getString(R.string.saved_lists_add_success);

                    view.showSnackBar(feedback, false);
                } else if (msg.what == SAVEDLISTS_REMOVE_SUCCESS) {
                    super.handleMessage(msg);

                    String feedback = WineRing.getAppContext().getString(R.string.saved_lists_remove_success);

                    view.showSnackBar(feedback, false);
                } else if (msg.what == UPDATE_COLLECTION_SUCCESS) {
                    super.handleMessage(msg);

                    view.collectionUpdated(collection);
                } else if (msg.what == COLLECTION_FINISHED_LOADING) {
                    super.handleMessage(msg);

                    view.stopRepeatingWork();
                    view.collectionFinishedLoading();
                } else if (msg.what == UPDATE_COLLECTION_SUCCESS_DONT_HIDE) {
                    // Shows cached or forced-refresh data while skipping the base handler's step
                    // that the other codes run.
                    view.collectionUpdated(collection);
                } else if (msg.what == GET_WINES_SUCCESS_DONT_HIDE) {
                    view.swapData(wineResults);
                } else {
                    // Codes 0 (API error) and 1 (I/O, interrupt or repeated page failure) land
                    // here, as does any other unlisted code.
                    super.handleMessage(msg);

                    view.error();
                }
            }
        };
    }

    /**
     * @param collection_id represents the id for the loaded collection.
     * @param view          is the component managing the interface which this presenter controls.
     */
    public CollectionDetailsPresenter(long collection_id, CollectionDetailsMvpView view) {
        // The id must be set before doFullLoad, which reads it on the worker thread.
        this(view);

        view.showProgressIndicator();

        this.collection_id = collection_id;

        doFullLoad(false);
    }

    /**
     * Runs the whole load off the UI thread; forceRefresh skips the cached copy and the etag
     * shortcut, as a pull-to-refresh does.
     */
    public void doFullLoad(final boolean forceRefresh) {
        view.startRepeatingWork();

        // Each step checks for interruption or pool shutdown so a screen that has gone away gets
        // no further messages.
        threadPoolExecutor.execute(() -> {
            try {
                boolean hasLoadedAlready = false;

                // Show the collection if we have it locally.
                hasLoadedAlready = showCollectionIfWeHaveIt(collection_id, forceRefresh);

                // Start network operations for getting the collection
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                // Throws AlreadyLoadedException when the cached copy is current, which jumps
                // straight to the finished message below.
                collection = getCollectionFromAPI(collection_id, forceRefresh);

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                // If the spinner isn't up by now, we haven't loaded and the force refresh isn't on
                if (!forceRefresh && !hasLoadedAlready) {
                    // Update the wine results everyone is listening for.
                    wineResults = new WineResults(collection);
                    // Send the message to the panel UI.
                    handler.obtainMessage(GET_WINES_SUCCESS, wineResults).sendToTarget();
                }
                // Per-page previews are only sent when nothing has been shown yet: with a cached
                // copy on screen, or during a forced refresh, the view waits for the complete
                // results.
                getGroups(!hasLoadedAlready && !forceRefresh);
                if (groupLoadFailed) {
                    return;
                }


                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                // Marks the collection as fully cached so the next load can show it from the
                // database and compare etags; commit writes synchronously on this worker thread.
                Tools.getSharedPreferences().edit().putBoolean("hasLoaded" + collection_id, true).commit();

                handler.obtainMessage(COLLECTION_FINISHED_LOADING).sendToTarget();
            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                // Message code 0 carries the API error text; the handler treats it as an error.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException | InterruptedException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            } catch (AlreadyLoadedException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                // Not a failure: the cached copy already on screen is current, so the load just
                // ends.
                handler.obtainMessage(COLLECTION_FINISHED_LOADING).sendToTarget();
            }
        });
    }

    /**
     * Gets the items that belong to each group and sorts them into the collection group.
     *
     * @throws InterruptedException
     */
    public void getGroups(boolean preSend) throws InterruptedException {

        // Get the groups we're sorting.
        Collection.Version firstVersion = collection.getFirstVersion();
        groupLoadFailed = false;

        // We use a hashmap to hold onto our results before updating the actual groups
        // so that we don't disrupt things if we're doing diffing acrobatics here.
        HashMap<Collection.Version.Group, ArrayList<Collection.Version.Group.Ordering>> orderingResults = new HashMap<>();

        for (Collection.Version.Group group : firstVersion.getGroups()) {
            final ArrayList<Collection.Version.Group.Ordering> orderingArrayList = new ArrayList<>();
            orderingResults.put(group, orderingArrayList);

            final int pageSize = 100;
            // Offsets run from zero up to and including the ordering count, so a count of 250
            // gives offsets 0, 100 and 200, a count of 200 also asks for offset 200, and a count
            // of 0 still makes one request.
            for (int i = 0; i <= group.getOrderingsCount(); i += pageSize) {

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                int finalI = i;
                // The page request runs on the pool while this thread continues; the permit is
                // released in finally so a thrown error cannot leave the wait below looping.
                threadPoolExecutor.execute(() -> {
                    try {
                        ArrayList<Collection.Version.Group.Ordering> page = getGroupItems(firstVersion, group, preSend, pageSize, finalI, 0);
                        synchronized (orderingArrayList) {
                            orderingArrayList.addAll(page);
                        }
                    } finally {
                        groupsSemaphore.release();
                    }
                });

                // Taken after submitting, so once five pages are outstanding the loop blocks here
                // until one of them finishes.
                groupsSemaphore.acquire();
            }
        }


        // Keep waiting. Everything won't be done until we have all 5 permits back.
        while (groupsSemaphore.availablePermits() != 5) {
            Thread.sleep(100); // So we're not DOSing.
        }
        if (groupLoadFailed) {
            return;
        }
        DBHelper.getInstance().openDatabase();
        // Perform the actual inclusion of new ordering items into the results.
        for (Collection.Version.Group group : firstVersion.getGroups()) {
            ArrayList<Collection.Version.Group.Ordering> orderingArrayList = orderingResults.get(group);
            // Wipe out all previous orderings in this table, since we're about to get them all again.
            DBHelper.getInstance().clearGroupOrderings(group);
            // Put these new matches in the table for next time.
            DBHelper.getInstance().updateOrderingTable(orderingArrayList);
        }
        // Reloads from the database so the collection carries the new orderings in their stored
        // form.
        collection = DBHelper.getInstance().getCollection(collection.getId());
        DBHelper.getInstance().closeDatabase();

        wineResults = new WineResults(collection, true);

        handler.obtainMessage(GET_WINES_SUCCESS).sendToTarget();


    }

    public WineSortType getWineSortType() {
        return wineSortType;
    }

    /**
     * Fetches one page of a group's orderings, then their tags, then the wines those tags point
     * to, caching each in the database and linking them in memory before merging the page into the
     * shared wine results; depth counts retries.
     */
    public ArrayList<Collection.Version.Group.Ordering> getGroupItems(Collection.Version collectionVersion, Collection.Version.Group
            group, boolean preSend, int pageSize, int offset, int depth) {
        try {
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                return new ArrayList<>();
            }

            final Response<ArrayList<Collection.Version.Group.Ordering>> orderingsResponse = APISingleton.getService()
                    .getOrderings(collection.getId(), collectionVersion.getId(), group.getId(), pageSize, offset).execute();

            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                return new ArrayList<>();
            }

            if (orderingsResponse.isSuccessful()) {

                ArrayList<Collection.Version.Group.Ordering> orderings = orderingsResponse.body();

                if (orderings.size() != 0) {
                    ArrayList<Long> collectionVintageTagIds = new ArrayList<>();
                    for (Collection.Version.Group.Ordering ordering : orderings) {
                        collectionVintageTagIds.add(ordering.getCollectionVintageTagId());
                        // Orderings from the API do not carry their group, so it is set here
                        // before they are stored.
                        ordering.setGroupId(group.getId());
                    }

                    final Response<ArrayList<Tag>> tagsResponse = APISingleton
                            .getService()
                            .getTags(collection.getId(), collectionVintageTagIds)
                            .execute();

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return new ArrayList<>();
                    }

                    if (tagsResponse.isSuccessful()) {

                        // The tags response also carries the collection etag, which is saved for
                        // the next load's comparison.
                        Tools.saveCollectionEtag(tagsResponse, collection.getId());

                        final ArrayList<Tag> tags = tagsResponse.body();

                        DBHelper.getInstance().openDatabase();

                        ArrayList<Long> vintagesIds = new ArrayList<>();
                        // Each tag is attached to the first ordering with the matching tag id; its
                        // vintage id is collected whether or not a match was found.
                        for (Tag tag : tags) {
                            for (Collection.Version.Group.Ordering ordering : orderings) {
                                if (ordering.getCollectionVintageTagId() == tag.getId()) {
                                    DBHelper.getInstance().updateTagTable(0, ordering, tag);
                                    ordering.setTag(tag);
                                    break;
                                }
                            }
                            vintagesIds.add(tag.getVintageId());
                        }
                        DBHelper.getInstance().closeDatabase();

                        final Response<ArrayList<Wine>> winesResponse = APISingleton.getService().getWines(vintagesIds).execute();
                        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                            return new ArrayList<>();
                        }

                        if (winesResponse.isSuccessful()) {

                            ArrayList<Wine> wines = winesResponse.body();


                            DBHelper.getInstance().openDatabase();
                            for (Wine wine : wines) {

                                DBHelper.getInstance().updateWineTable(wine);

                                // Links each vintage back to its wine and to every tag for that
                                // vintage, so a tag can reach its wine through its vintage.
                                for (Vintage vintage : wine.getVintages()) {

                                    vintage.setWine(wine);

                                    for (Tag tag : tags) {
                                        if (vintage.getId() == tag.getVintageId()) {
                                            // We need to match the vintage ids so that the tag knows what the vintage is.
                                            vintage.addTag(tag);
                                            tag.setVintage(vintage);
                                        }
                                    }
                                }
                            }
                            DBHelper.getInstance().closeDatabase();

                            // A full page hints that more may follow: 100 orderings returned for a
                            // page size of 100 gives true, 37 gives false.
                            boolean fullResults = pageSize == orderings.size();

                            wineResults.updateResultsWithFinalWines(collection, group, Collection.Version.Group.Ordering.sortOrders(orderings), wines, tags, offset, fullResults);
                        } else {
                            throw new APIException(winesResponse.errorBody());
                        }
                    } else {
                        throw new APIException(tagsResponse.errorBody());
                    }
                } else {
                    // An empty page still updates the results for this group and offset, with no
                    // wines or tags.
                    wineResults.updateResultsWithFinalWines(collection, group, Collection.Version.Group.Ordering.sortOrders(orderings), new ArrayList<>(), new ArrayList<>(), offset, false);
                }
                // Sends the shared results after every page so the view fills in progressively on
                // a first load; a cancelled load returns an empty page instead.
                if (preSend) {
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        orderings = new ArrayList<>();
                    } else {
                        handler.obtainMessage(GET_WINES_SUCCESS, wineResults).sendToTarget();
                    }
                }
                return orderings;
            } else {
                throw new APIException(orderingsResponse.errorBody());
            }
        } catch (Exception e) {
            // Any failure, including a thrown APIException, retries the same page: depth 0 and 1
            // retry, so a page gets three attempts before it is marked failed and message 1
            // reports the error.
            if (depth > 1) {
                groupLoadFailed = true;
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return new ArrayList<>();
                }
                handler.obtainMessage(1).sendToTarget();
                e.printStackTrace();
            } else {
                return getGroupItems(collectionVersion, group, preSend, pageSize, offset, depth + 1);
            }
        }


        return new ArrayList<>();
    }


    /**
     * Fetches the collection and, unless the cached copy is current, replaces the stored row and
     * tells the view and other subscribers.
     */
    public Collection getCollectionFromAPI(long id, boolean force) throws APIException, IOException, AlreadyLoadedException {
        final Response<Collection> collectionResponse = APISingleton.getService().getCollection(id).execute();
        if (collectionResponse.isSuccessful()) {

            // The shortcut needs all three: an earlier full load, a stored etag equal ignoring
            // case to the response header, and no force flag; a missing header never matches.
            if (Tools.getSharedPreferences().getBoolean("hasLoaded" + id, false) && Tools.getSharedPreferences().getString("collection_etag_" + id, "").equalsIgnoreCase(collectionResponse.headers().get("collection_etag")) && !force) {
                throw new AlreadyLoadedException();
            }

            Tools.saveCollectionEtag(collectionResponse, id);

            collection = collectionResponse.body();

            DBHelper.getInstance().openDatabase();
            // Deleting first keeps stale data from surviving the update, and the reload returns
            // the collection as stored.
            DBHelper.getInstance().deleteCollection(collection);
            DBHelper.getInstance().updateCollectionTable(collection);
            collection = DBHelper.getInstance().getCollection(id);
            DBHelper.getInstance().closeDatabase();

            if (force) {
                handler.obtainMessage(UPDATE_COLLECTION_SUCCESS_DONT_HIDE).sendToTarget();
            } else {
                handler.obtainMessage(UPDATE_COLLECTION_SUCCESS).sendToTarget();
            }

            EditCollectionDone done = new EditCollectionDone(collection, false);
            // Posted to every EditCollectionDone subscriber, including updateCollection here when
            // this presenter is registered; false means the wine results are not rebuilt there.
            EventBus.getDefault().post(done);

            return collection;
        } else {
            throw new APIException(collectionResponse.errorBody());
        }
    }

    /**
     * Returns true only when a cached copy was found and sent to the view; the caller uses it to
     * decide whether later results are previewed.
     */
    public boolean showCollectionIfWeHaveIt(long collection_id, boolean forceRefresh) {

        boolean hasLoadedAlready = false;

        if (Tools.getSharedPreferences().getBoolean("hasLoaded" + collection_id, false) && !forceRefresh) { // We have this collection in the database.

            DBHelper.getInstance().openDatabase();
            collection = DBHelper.getInstance().getCollection(collection_id);
            DBHelper.getInstance().closeDatabase();

            wineResults = new WineResults(collection, true);

            // Things are gonna be loading here. If that doesn't happen before they hit the back button,
            // we at least want them to see the collection as they left it from whenever they were digging around before.
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                return false;
            }
            // The DONT_HIDE codes show the cached data without the base handler step that the
            // final messages run.
            handler.obtainMessage(GET_WINES_SUCCESS_DONT_HIDE).sendToTarget();
            handler.obtainMessage(UPDATE_COLLECTION_SUCCESS_DONT_HIDE).sendToTarget();

            hasLoadedAlready = true;
        }

        return hasLoadedAlready;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollection(final EditCollectionDone eventMessage) {
        // Ignores edits to other collections; the received collection replaces the shared one.
        if (collection.getId() == eventMessage.getCollection().getId()) {

            collection = eventMessage.getCollection();

            threadPoolExecutor.execute(() -> {
                // Only rebuilds the wine results when the event asks for it; otherwise the view
                // just gets the updated collection.
                if (eventMessage.isUpdateWineResults()) {
                    wineResults = new WineResults(collection, true);

                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }
                    handler.sendMessage(handler.obtainMessage(GET_WINES_SUCCESS, wineResults));
                }

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(UPDATE_COLLECTION_SUCCESS));
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateOrdering(final EditOrderingDone eventMessage) {
        // Matches on the ordering's tag collection id, so the tag must already be attached.
        if (collection.getId() == eventMessage.getOrdering().getTag().getCollectionId()) {
            threadPoolExecutor.execute(() -> {
                if (eventMessage.isDeleted()) {
                    collection.deleteOrdering(eventMessage.getOrdering());
                    // Only deletion rebuilds the wine results; an update changes the ordering
                    // inside the collection and resends the existing results.
                    wineResults = new WineResults(collection, true);
                } else {
                    collection.updateOrdering(eventMessage.getOrdering());
                }

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(GET_WINES_SUCCESS_DONT_HIDE, wineResults));
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWineResults(UpdateWineResults results) {

        // The event carries nothing used here; it just resends the current shared results to the
        // view.
        threadPoolExecutor.execute(() -> {
            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(GET_WINES_SUCCESS));
        });
    }

    public Collection getCollection() {
        return collection;
    }

    @Override
    public void pulledToRefresh() {
        super.pulledToRefresh();

        // A forced load skips the cached copy and the etag shortcut.
        doFullLoad(true);
    }

    public void setWineSortType(WineSortType sortType) {

        wineSortType = sortType;
        // Any sort other than the default marks the collection as custom-sorted.
        collection.setCustomSort(!sortType.isDefault());

        // Sorting runs on the pool because it works over the whole result set, then the sorted
        // results are sent to the view.
        threadPoolExecutor.execute(() -> {
            wineResults.sortBySortType(collection, sortType);

            handler.sendMessage(handler.obtainMessage(GET_WINES_SUCCESS, wineResults));
        });
    }
}
