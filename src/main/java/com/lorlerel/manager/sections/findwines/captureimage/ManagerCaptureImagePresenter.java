/*
 * Runs image preparation, upload, image-recognition lookup and submission on one background
 * thread, and reports each result to the view through a handler on the main looper, keyed by
 * message codes. getFileLocation turns a Uri or byte array into an upload file and registers it
 * with the shared ImageRecMatchTools singleton. Its GET_FILE_SUCCESS message then starts
 * uploadAndGetImageRecResults, which fills that singleton's images and results maps and posts a
 * PotentialMatch event. updateFile and lttt read the results map to pick one of the three lttt
 * outcomes, and submitLater writes each file's wine, vintage and tag to the local database.
 */
package com.lorlerel.manager.sections.findwines.captureimage;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Media;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.findwines.match.ImageRecMatchTools;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class ManagerCaptureImagePresenter extends BasePresenter<ManagerCaptureImageMvpView> {

    /**
     * Message codes for the handler below; each one maps to exactly one view callback in
     * handleMessage.
     */
    private final static int GET_LAST_SUCCESS = 101;
    private final static int GET_FILE_SUCCESS = 102;
    private final static int GO_TO_MATCH = 103;
    private final static int SUBMIT_SUCCESS = 104;
    private final static int LTTT = 105;
    private final static int LTTT_FAIL = 106;
    private final static int LTTT_NO_MATCH = 107;


    public ManagerCaptureImagePresenter(ManagerCaptureImageMvpView view) {
        super(view);
        // A single worker thread, so queued tasks run one at a time in the order they were
        // submitted; an upload queued after a file is prepared never overlaps the preparation.
        threadPoolExecutor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so every view callback runs on the UI thread even though the
        // work is posted from the worker.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message message) {
                // Hidden for every message, including codes not matched below.
                view.hideProgressIndicator();
                if (message.what == GET_FILE_SUCCESS) {
                    view.getFileSuccess((File) message.obj);
                    // The upload is started from the main thread only after the view has the file;
                    // the upload itself is queued back onto the worker.
                    uploadAndGetImageRecResults((File) message.obj);
                } else if (message.what == GET_LAST_SUCCESS) {
                    view.getLastSuccess((File) message.obj);
                } else if (message.what == GO_TO_MATCH) {
                    view.goToMatch();
                } else if (message.what == SUBMIT_SUCCESS) {
                    view.submitSuccess();
                } else if (message.what == LTTT) {
                    view.lttt();
                } else if (message.what == LTTT_FAIL) {
                    view.ltttFail();
                } else if (message.what == LTTT_NO_MATCH) {
                    view.ltttNoMatch();
                }
            }
        };
    }

    /**
     * data must be either a Uri or a byte array; anything that is not a Uri goes to the byte-array
     * branch.
     */
    public void getFileLocation(final Object data, final int width, final int height) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() ->
        {
            try {
                File file;
                if (data instanceof Uri) {
                    file = ImageTools.getFileForUpload((Uri) data);
                } else {
                    // The measure box is 20dp converted to pixels, square, passed alongside the
                    // requested width and height.
                    int measureWidth = Tools.convertDpToPixel(20.0F);
                    int measureHeight = measureWidth;
                    file = ImageTools.getFileForUpload((byte[]) data, measureWidth, measureHeight, width, height);
                }
                // Registered before the success message is sent, so the file is already in the
                // shared list when the view and the upload see it.
                ImageRecMatchTools.getInstance().addFile(file);
                handler.obtainMessage(GET_FILE_SUCCESS, file).sendToTarget();
            } catch (ImageException e) {
                // Reported only while the worker is still live; Thread.interrupted() also clears
                // the thread's interrupt flag.
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
                    e.printStackTrace();
                }
            }
        });
    }

    public void uploadAndGetImageRecResults(final File file) {

        threadPoolExecutor.execute(() -> {
            Media temp;

            try {
                // A placeholder Media with id 0 and the local path is stored first, so the images
                // map has an entry for the file while the upload runs; the uploaded Media replaces
                // it on success.
                temp = new Media(0L, file.getAbsolutePath(), "front");
                ImageRecMatchTools.getInstance().getImagesMap().put(file, temp);

                temp = ImageTools.startUploadingImage(file);
                ImageRecMatchTools.getInstance().getImagesMap().put(file, temp);

                // If the upload or lookup throws, no results entry is written for this file, which
                // lttt later reports as LTTT_FAIL.
                ArrayList<PotentialMatch> matches = getImageRecResults(temp);

                ImageRecMatchTools.getInstance().getResultsMap().put(file, matches);
                // The empty PotentialMatch only serves as a signal; ImageRecMatchActivity reacts
                // by refreshing its pages.
                EventBus.getDefault().post(new PotentialMatch());
            } catch (APIException | ImageException | IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Makes a blocking network call on the calling thread, so it must not run on the main thread.
     * A non-successful response throws APIException with the error body. On success, the list is
     * also stored on the Media before being returned.
     */
    public ArrayList<PotentialMatch> getImageRecResults(Media temp) throws APIException, ImageException, IOException {
        Response<ArrayList<PotentialMatch>> response = APISingleton.getService().imageRec(temp.getId()).execute();
        if (!response.isSuccessful()) {
            throw new APIException(response.errorBody());
        }
        temp.setPotentialMatchResults(response.body());
        return response.body();
    }

    /**
     * upload re-sends the file and refreshes its results; checkResult chooses between an lttt
     * outcome and moving on to the match screen. The progress indicator is shown only outside
     * multi mode.
     */
    public void updateFile(File file, boolean upload, boolean checkResult) {
        if (!ImageRecMatchTools.getInstance().isMultiMode())
            view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            if (upload) {
                try {
                    Media temp = ImageTools.startUploadingImage(file);
                    ImageRecMatchTools.getInstance().getImagesMap().put(file, temp);

                    ArrayList<PotentialMatch> matches = getImageRecResults(temp);

                    ImageRecMatchTools.getInstance().getResultsMap().put(file, matches);
                } catch (APIException | ImageException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (!checkResult) {
                        // In multi mode, nothing is sent here; the progress indicator was not
                        // shown either, so nothing needs hiding.
                        if (!ImageRecMatchTools.getInstance().isMultiMode())
                            finishUp();
                    } else
                        lttt(file);
                }

            } else {
                if (!checkResult) {
                    if (!ImageRecMatchTools.getInstance().isMultiMode())
                        finishUp();
                } else
                    lttt(file);
            }
        });
    }

    public void finishUp() {
        handler.obtainMessage(GO_TO_MATCH).sendToTarget();
    }

    /**
     * Picks the outcome from the shared maps. A non-empty file list and a non-empty results list
     * for this file give LTTT. No results entry at all gives LTTT_FAIL. Any other case gives
     * LTTT_NO_MATCH; for example, an entry holding zero matches.
     */
    public void lttt(File file) {
        if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
            if (ImageRecMatchTools.getInstance().getFiles().size() > 0 && ImageRecMatchTools.getInstance().getResultsMap().containsKey(file) && ImageRecMatchTools.getInstance().getResultsMap().get(file).size() > 0) {
                handler.obtainMessage(LTTT).sendToTarget();
            } else if (!ImageRecMatchTools.getInstance().getResultsMap().containsKey(file)) {
                handler.obtainMessage(LTTT_FAIL).sendToTarget();
            } else {
                handler.obtainMessage(LTTT_NO_MATCH).sendToTarget();
            }
        }
    }

    /**
     * For every captured file, builds or reuses a vintage for the file's tag, attaches the tag,
     * media and vintage to the wine, and saves the wine and ordering. Each file is expected to
     * have an ordering and either a confirmed match or a details wine.
     */
    public void submitLater(long collectionId, long groupId) {
        if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
            threadPoolExecutor.execute(() ->
            {
                for (File file : ImageRecMatchTools.getInstance().getFiles()) {
                    Collection.Version.Group.Ordering ordering = ImageRecMatchTools.getInstance().getOrderingMap().get(file);
                    Tag tag = ordering.getTag();
                    Media media = ImageRecMatchTools.getInstance().getImagesMap().get(file);
                    if (media != null) {
                        // The media is marked for linking and its recognition results are dropped
                        // before it is attached to the wine.
                        media.setNeedsLinking(true);
                        media.setPotentialMatchResults(null);
                    }
                    Wine wine;
                    Vintage vintage;
                    // A confirmed match takes precedence over entered details. If the matched wine
                    // already has a vintage for the tag's year, that vintage is reused; for
                    // example, tag year 2015 and an existing 2015 vintage. Otherwise a new one is
                    // created.
                    if (ImageRecMatchTools.getInstance().getMatchesMap().get(file) != null) {
                        wine = ImageRecMatchTools.getInstance().getMatchesMap().get(file);
                        if (wine.getVintageWithYear(tag.getYear()) == null) {
                            vintage = new Vintage(wine.getId(), tag.getYear());
                        } else {
                            vintage = wine.getVintageWithYear(tag.getYear());
                        }
                    } else {
                        wine = ImageRecMatchTools.getInstance().getDetailsWineMap().get(file);
                        // Year 0 is used when the file has no tag.
                        vintage = new Vintage(wine.getId(), tag == null ? 0 : tag.getYear());
                    }
                    wine.addImage(media);
                    tag.setWineId(wine.getId());
                    tag.setVintageId(vintage.getId());
                    tag.setLocation(ImageRecMatchTools.getInstance().getLocation());

                    vintage.addTag(tag);
                    vintage.setWine(wine);
                    wine.addVintage(vintage);

                    // The database is opened and closed around each file's two writes.
                    DBHelper.getInstance().openDatabase();
                    DBHelper.getInstance().updateWineTable(wine);
                    DBHelper.getInstance().updateOrderingTable(groupId, ordering);
                    DBHelper.getInstance().closeDatabase();
                }
                // apply() updates the in-memory preferences at once, so the upload check below
                // already sees 0.
                Tools.getSharedPreferences().edit().putLong("lastUploadedManagerDirty", 0L).apply();
                Tools.checkAndRunManagerDirtyWineUpload();
                Tools.postUpdateToCollection(collectionId);
                // SUBMIT_SUCCESS is sent only if the worker was not interrupted or shut down
                // during the loop.
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown())
                    handler.obtainMessage(SUBMIT_SUCCESS).sendToTarget();
            });
        }
    }

    public void getLastPictureTaken() {
        threadPoolExecutor.execute(() ->
        {
            // Index 1 of this projection is DATA, the file path read below.
            String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.MIME_TYPE};
            // Sorted newest first by DATE_TAKEN, so the first row is the most recent picture. The
            // view gets no callback if the cursor is null, empty, or the path is blank.
            final Cursor cursor = WineRing.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    final String imageLocation = cursor.getString(1);

                    if (!Tools.isNullOrWhitespace(imageLocation)) {
                        handler.obtainMessage(GET_LAST_SUCCESS, new File(imageLocation)).sendToTarget();
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        });
    }
}
