/*
 * Drives the create-import screen: it loads the channel and its collections from the local
 * database, uploads a chosen file and turns it into a server-side import, lets each file column be
 * mapped to a mapping option, and then queues the import. Every call shows progress, does its
 * database and network work on the shared thread pool, and reports back through the main-thread
 * handler. uploadFile must finish before updateColumn or columnsMatched, because only it fills
 * importObject, importColumns and importColumnMappingOptions, which both of them read. Failures
 * are sent as message code 0 with the error text, or code 1 for I/O errors.
 */
package com.lorlerel.manager.sections.imports.createimport;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Import;
import com.lorlerel.manager.models.Media;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.FileUtil;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class CreateImportPresenter extends BasePresenter<CreateImportMvpView> {
    /**
     * Success codes for handler messages; they stay apart from 0 and 1, which the worker tasks use
     * for API and I/O failures.
     */
    private static final int LOAD_DONE = 100;
    private static final int UPLOAD_DONE = 101;
    private static final int EDIT_COLUMN_DONE = 102;
    private static final int DONE_WITH_IMPORT = 103;

    private Channel channel;
    private Collection collection;
    private ArrayList<Collection> collections;
    private Media media;
    /**
     * Set by uploadFile and replaced by columnsMatched with the server's updated copy; its id
     * addresses every later column and import edit.
     */
    private Import importObject;
    /**
     * Sorted columns of the uploaded file; getImportColumns hands out this same list, so a caller
     * holding it sees the single entries that updateColumn swaps in place.
     */
    private ArrayList<Import.ImportColumn> importColumns;
    private ArrayList<Import.ImportColumnMappingOption> importColumnMappingOptions;

    public CreateImportPresenter(CreateImportMvpView view, final long channelId, final long collectionId) {
        super(view);

        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                // The base handler gets every message first, and that is where codes 0 and 1 are
                // handled, since none of the branches below match them.
                super.handleMessage(msg);
                if (msg.what == LOAD_DONE) {
                    view.loadDone();
                } else if (msg.what == UPLOAD_DONE) {
                    view.uploadDone();
                } else if (msg.what == EDIT_COLUMN_DONE) {
                    view.editColumnDone();
                } else if (msg.what == DONE_WITH_IMPORT) {
                    view.doneWithImport();
                }
            }
        };

        // Loading starts at once, so channel, collection and collections are only filled when
        // LOAD_DONE reaches the view.
        doFullLoad(channelId, collectionId);
    }

    public void doFullLoad(long channelId, long collectionId) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            DBHelper.getInstance().openDatabase();
            channel = DBHelper.getInstance().getChannel(channelId);
            // An id of 0 means there is no preselected collection; collection then keeps its
            // earlier value, which is null on a new presenter.
            if (collectionId != 0) {
                collection = DBHelper.getInstance().getCollection(collectionId);
            }
            collections = DBHelper.getInstance().getChannelCollections(channelId);
            DBHelper.getInstance().closeDatabase();

            // Skips the callback when the task was interrupted or the executor was shut down, so
            // the view is not called after the work was cancelled; Thread.interrupted also clears
            // the interrupt flag.
            if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                return;
            }

            handler.obtainMessage(LOAD_DONE).sendToTarget();
        });
    }

    public ArrayList<Import.ImportColumn> getImportColumns() {
        return importColumns;
    }

    /**
     * Maps one file column, found by name ignoring case, to the option whose description matches,
     * then replaces that column with the server's answer.
     */
    public void updateColumn(String columnNameOld, String mappingDescription) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                // The last column whose name matches wins
                long columnId = 0;
                for (Import.ImportColumn importColumn : importColumns) {
                    if (importColumn.getName().equalsIgnoreCase(columnNameOld)) {
                        columnId = importColumn.getId();
                    }
                }

                // An empty mapping id is sent when the description is blank, equals the localized
                // ignore-field text, or matches no option; if two options match, such as "Vintage"
                // and "vintage", the id of the later one is used.
                String mappingId = "";

                if (!Tools.isNullOrWhitespace(mappingDescription) && !mappingDescription.equalsIgnoreCase(WineRing.getAppContext().getString(R.string.ignore_field))) {
                    for (Import.ImportColumnMappingOption importColumnMappingOption : importColumnMappingOptions) {
                        if (importColumnMappingOption.getDescription().equalsIgnoreCase(mappingDescription)) {
                            mappingId = Long.toString(importColumnMappingOption.getId());
                        }
                    }
                }
                JsonObject object = new JsonObject();
                object.addProperty("mapping_id", mappingId);

                Response response = APISingleton.getService().editImportColumn(importObject.getId(), columnId, object).execute();

                if (!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                // The returned column takes the place of the entry that indexOf finds equal to it,
                // which keeps the sorted order without fetching all the columns again.
                int index = importColumns.indexOf(response.body());
                importColumns.remove(index);
                ((ArrayList) importColumns).add(index, response.body());

                if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                    return;
                }

                handler.obtainMessage(EDIT_COLUMN_DONE).sendToTarget();
            } catch (APIException e) {
                if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                    return;
                }

                // Code 0 carries the API error text for the view; the IOException branch below
                // sends code 1 with no payload.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs the whole upload chain in one task: upload the file as media, create an import for it
     * in collectionId, store the import locally, then fetch its columns and mapping options. A
     * failed response at any step throws APIException and stops the chain, so fields set by
     * earlier steps keep their new values and later ones keep their old values.
     */
    public void uploadFile(Context context, Uri uri, String importName, long collectionId, boolean containsHeader, boolean useLatestVintage) {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                // The content uri is turned into a File through FileUtil, while the MIME type
                // comes from the app context's content resolver and not from the context passed
                // in.
                File file = FileUtil.from(context, uri);
                MediaType mediaType = MediaType.parse(WineRing.getAppContext().getContentResolver().getType(uri));
                RequestBody multipartBody = RequestBody.create(mediaType, file);
                Response<Media> response = APISingleton.getService().uploadMedia(multipartBody).execute();

                if (!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                media = response.body();

                JsonObject object = new JsonObject();
                // The import points at the media that was just uploaded; containsHeader is sent as
                // ignore_first_row, and replace_collection is always sent as false from here.
                object.addProperty("media_id", media.getId());
                object.addProperty("ignore_first_row", containsHeader);
                object.addProperty("use_latest_vintage", useLatestVintage);
                object.addProperty("name", importName);
                object.addProperty("user_id", Tools.getUserId());
                object.addProperty("description", "Wine Import");
                object.addProperty("replace_collection", false);

                Response<Import> importResponse = APISingleton.getService().createImport(collectionId, object).execute();

                if (!importResponse.isSuccessful()) {
                    throw new APIException(importResponse.errorBody());
                }

                importObject = importResponse.body();

                // The local import table is updated before the columns are fetched, so a later
                // failure still leaves the new import stored.
                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateImportTable(importObject);
                DBHelper.getInstance().closeDatabase();

                Response<ArrayList<Import.ImportColumn>> responseColumns = APISingleton.getService().getImportColumns(importObject.getId()).execute();

                if (!responseColumns.isSuccessful()) {
                    throw new APIException(responseColumns.errorBody());
                }

                // Both lists are sorted before they are kept, so getImportColumns and
                // getImportColumnMappingOptions return them in that order.
                importColumns = Import.ImportColumn.sortImportColumns(responseColumns.body());

                Response<ArrayList<Import.ImportColumnMappingOption>> responseMappings = APISingleton.getService().getImportColumnMappingOptions(importObject.getId()).execute();

                if (!responseMappings.isSuccessful()) {
                    throw new APIException(responseMappings.errorBody());
                }

                importColumnMappingOptions = Import.ImportColumnMappingOption.sortImportColumnMappingOptions(responseMappings.body());

                if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                    return;
                }

                handler.obtainMessage(UPLOAD_DONE).sendToTarget();
            } catch (APIException e) {
                if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Asks the server to queue the import with its realtime count reset to 0, then stores the
     * updated import locally and broadcasts it.
     */
    public void columnsMatched() {
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                JsonObject object = new JsonObject();
                object.addProperty("process_realtime_count", 0);
                object.addProperty("status", "queued");

                Response<Import> response = APISingleton.getService().editImport(importObject.getId(), object).execute();

                if (!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                importObject = response.body();

                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateImportTable(importObject);
                DBHelper.getInstance().closeDatabase();

                // Posted on the EventBus before the cancel check, so other subscribers learn of
                // the queued import even when this view is no longer told.
                EventBus.getDefault().post(importObject);

                if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                    return;
                }

                handler.obtainMessage(DONE_WITH_IMPORT).sendToTarget();
            } catch (APIException e) {
                if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                if (Thread.interrupted() || (threadPoolExecutor.isShutdown())) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public ArrayList<Import.ImportColumnMappingOption> getImportColumnMappingOptions() {
        return importColumnMappingOptions;
    }

    public Channel getChannel() {
        return channel;
    }

    public Collection getCollection() {
        return collection;
    }

    public ArrayList<Collection> getCollections() {
        return collections;
    }
}
