/*
 * Uploads wines saved locally while unsynced ("dirty") to the server, one wine at a time, and
 * replaces the local rows with the server's copies. For each wine it uploads any pending images
 * and then creates, in order, the wine (if needed), the vintage, the tag and the ordering. Each
 * request needs the id returned by the one before it. After all requests for a wine succeed, the
 * database is updated, the uploaded media are linked to the final wine and vintage ids, and the
 * change is announced to the collection and on the EventBus. A failure for one wine is logged, and
 * the loop moves on to the next wine.
 */
package com.lorlerel.manager.tools;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.Collection.Version.Group;
import com.lorlerel.manager.models.Collection.Version.Group.Ordering;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class ManagerUploadDirtyWines extends JobIntentService {

    /**
     * Has a single permit and is taken with tryAcquire, so a pass that finds the permit taken
     * uploads nothing instead of waiting.
     */
    private Semaphore dirtyWinesSemaphore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so each service instance starts with one free permit.
        dirtyWinesSemaphore = new Semaphore(1);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The intent's contents are ignored; every piece of work triggers a full pass over all
        // dirty wines currently in the database.
        loadData();
    }

    private void loadData() {
        if (dirtyWinesSemaphore.tryAcquire()) {
            // The database is opened and closed around each group of local calls, so it is not
            // held open while network requests run.
            DBHelper.getInstance().openDatabase();
            ArrayList<Wine> dirtyWines = DBHelper.getInstance().getDirtyWinesWithOrderings();
            DBHelper.getInstance().closeDatabase();
            Wine.sortWines(dirtyWines);

            for (Wine dwine : dirtyWines) {
                try {
                    // Each call returns 0 when there is no image to link; closeLoop skips ids of
                    // 0.
                    long frontImageId = handleImageUploadFront(dwine);
                    long backImageId = handleImageUploadBack(dwine);

                    Tag tag = dwine.getCollectionTag();
                    // The ordering's group id selects the Group whose version id and id later form
                    // the path for createOrdering.
                    Ordering dwot = tag.getOrdering();

                    DBHelper.getInstance().openDatabase();
                    Group group = DBHelper.getInstance().getGroup(dwot.getGroupId());
                    DBHelper.getInstance().closeDatabase();

                    Vintage vintage = dwine.getMostRecentVintage();

                    Wine wine;
                    // When only the wine is dirty, it does not exist on the server yet. It is
                    // created first so that the vintage and the tag can carry its server id.
                    if (dwine.isOnlyWineDirty()) {
                        wine = createWine(dwine);

                        vintage.setWineId(wine.getId());
                        tag.setWineId(wine.getId());

                        // The request sends the image ids of the local vintage, which the image
                        // handlers above have just added to.
                        Vintage eVintage = createVintage(tag.getCollectionId(), vintage);
                        eVintage.addImage(vintage.getImage());
                        eVintage.setWine(wine);

                        wine.addVintage(eVintage);

                        tag.setVintageId(eVintage.getId());
                    } else {
                        wine = dwine;
                        // A negative vintage id is treated as not yet created on the server. The
                        // vintage list is then cleared, so getMostRecentVintage returns the server
                        // vintage.
                        if (vintage.getId() < 0) {
                            Vintage eVintage = createVintage(tag.getCollectionId(), vintage);
                            eVintage.addImage(vintage.getImage());
                            eVintage.setWine(wine);
                            wine.getVintages().clear();
                            wine.addVintage(eVintage);
                            tag.setVintageId(eVintage.getId());
                        }
                    }

                    // The tag is created after the vintage because its request carries the
                    // vintage_id set above.
                    Tag eTag = createTag(tag);
                    eTag.setVintage(wine.getMostRecentVintage());
                    wine.updateTag(eTag);

                    // The ordering refers to the tag by its server id, so the tag must exist
                    // before the ordering is created.
                    dwot.setCollectionVintageTagId(eTag.getId());
                    Ordering eDwot = createOrdering(group, dwot);
                    eDwot.setTag(eTag);

                    wine.setWineGroup(new Wine.WineGroup(group, eDwot));

                    DBHelper.getInstance().openDatabase();

                    // No database writes happen until every request for this wine has succeeded.
                    // If any request fails, the local rows stay dirty and are retried on the next
                    // pass.
                    DBHelper.getInstance().updateWineTable(wine);
                    DBHelper.getInstance().updateOrderingTable(group.getId(), eDwot);

                    // The local dirty wine row is deleted only when a new server wine was created.
                    // The local tag and ordering are always removed in favour of the server ones
                    // saved above.
                    if (dwine.isOnlyWineDirty()) {
                        DBHelper.getInstance().deleteWine(dwine);
                    }
                    DBHelper.getInstance().deleteTag(tag);
                    DBHelper.getInstance().deleteOrdering(dwot.getId());

                    DBHelper.getInstance().closeDatabase();

                    // Linking happens last, because only now are the final wine id and vintage id
                    // known.
                    closeLoop(frontImageId, wine.getId(), wine.getMostRecentVintage().getId());
                    closeLoop(backImageId, wine.getId(), wine.getMostRecentVintage().getId());

                    Tools.postUpdateToCollection(eTag.getCollectionId());

                    EventBus.getDefault().post(wine);

                } catch (APIException | IOException | ImageException e) {
                    // Catches only the checked exceptions thrown above, so processing continues
                    // with the next wine.
                    Log.e(ManagerUploadDirtyWines.this.getClass().getSimpleName(), "Upload dirty wines failed.", e);
                }
            }
        }
        dirtyWinesSemaphore.release();
    }

    /**
     * An id of 0 means there is no image to link, and no request is made. The response is not
     * inspected, so only transport errors surface, as an IOException.
     */
    public void closeLoop(long id, long wineId, long vintageId) throws IOException {
        if(id != 0) {
            JsonObject obj = new JsonObject();
            obj.addProperty("wine_id", wineId);
            obj.addProperty("vintage_id", vintageId);
            APISingleton.getService().updateMedia(id, obj).execute();
        }
    }

    /**
     * There are three cases. If the image is already uploaded but still needs linking, it is
     * attached to the newest vintage and its id is returned. If it is not uploaded, the local file
     * is uploaded with the label "back", marked as needing linking, attached, and its id returned.
     * If it is uploaded and already linked, or there is no back image, the method returns 0.
     */
    public long handleImageUploadBack(Wine dwine) throws APIException, IOException, ImageException {
        long backId = 0;

        com.lorlerel.manager.models.Media back = dwine.getBackImage();
        if(back != null) {
            if(Tools.isImageUploaded(back) && back.isNeedsLinking()) {
                dwine.getMostRecentVintage().addImage(back);
                backId = back.getId();
            } else if(!Tools.isImageUploaded(back)){
                back = ImageTools.startUploadingImage(new File(back.getPath()), "back");
                back.setPosition("back");
                back.setNeedsLinking(true);
                dwine.getMostRecentVintage().addImage(back);
                backId = back.getId();
            }
        }

        return backId;
    }

    /**
     * Handles the primary image with the same three cases as handleImageUploadBack. The upload
     * call takes no label, and the position is then set to "front".
     */
    public long handleImageUploadFront(Wine dwine) throws APIException, IOException, ImageException {
        long frontId = 0;
        com.lorlerel.manager.models.Media front = dwine.getPrimaryImage();
        if(front != null) {
            if (Tools.isImageUploaded(front) && front.isNeedsLinking()) {
                dwine.getMostRecentVintage().addImage(front);
                frontId = front.getId();
            } else if (!Tools.isImageUploaded(front)){
                front = ImageTools.startUploadingImage(new File(front.getPath()));
                front.setPosition("front");
                front.setNeedsLinking(true);
                dwine.getMostRecentVintage().addImage(front);
                frontId = front.getId();
            }
        }
        return frontId;
    }

    /**
     * Posts the local wine's fields, sending getRegion as "geography". On success it returns the
     * server wine carrying the local primary image. Any non-2xx response throws APIException with
     * the error body.
     */
    public Wine createWine(Wine sWine) throws APIException, IOException {
        JsonObject obj = new JsonObject();
        obj.addProperty("name", sWine.getName());
        obj.addProperty("brand", sWine.getBrand());
        obj.addProperty("geography", sWine.getRegion());
        obj.addProperty("grape", sWine.getGrape());
        obj.addProperty("type", sWine.getType());

        Response<Wine> res = APISingleton.getService().createWine(obj).execute();
        if (res.isSuccessful()) {
            Wine wine = res.body();
            wine.addImage(sWine.getPrimaryImage());
            return wine;
        } else {
            throw new APIException(res.errorBody());
        }
    }

    /**
     * The wine id is sent both in the request path and in the body, and image_ids lists every id
     * from the local vintage. The local primary image is copied onto the returned vintage.
     */
    public Vintage createVintage(long collectionId, Vintage sVintage) throws APIException, IOException {
        JsonObject vObj = new JsonObject();
        vObj.addProperty("year", sVintage.getYear());
        vObj.addProperty("collection_id", collectionId);
        vObj.addProperty("wine_id", sVintage.getWineId());

        JsonArray imageIds = new JsonArray();
        for(Long id : sVintage.getImageIds()) {
            imageIds.add(id);
        }

        vObj.add("image_ids", imageIds);

        Response<Vintage> vres = APISingleton.getService().createVintage(sVintage.getWineId(), vObj).execute();
        if (vres.isSuccessful()) {
            vres.body().addImage(sVintage.getPrimaryImage());
            return vres.body();
        } else {
            throw new APIException(vres.errorBody());
        }
    }

    /**
     * The endpoint path is built from the tag's collection id, the group's version id and the
     * group id. The body carries only the tag id. On success, the response's collection etag is
     * saved before returning.
     */
    public Ordering createOrdering(Group group, Ordering eDwot) throws APIException, IOException {
        JsonObject obj = new JsonObject();
        obj.addProperty("collection_vintage_tag_id", eDwot.getCollectionVintageTagId());
        Response<Ordering> res = APISingleton.getService().createOrderings(eDwot.getTag().getCollectionId(), group.getVersionId(), group.getId(), obj).execute();
        if (res.isSuccessful()) {
            Tools.saveCollectionEtag(res, eDwot.getTag().getCollectionId());
            return res.body();
        } else {
            throw new APIException(res.errorBody());
        }
    }

    /**
     * Every tag created here has type "collection". Like createOrdering, it saves the collection
     * etag from a successful response.
     */
    public Tag createTag(Tag dTag) throws APIException, IOException {
        JsonObject tObj = new JsonObject();
        tObj.addProperty("type", "collection");
        tObj.addProperty("collection_id", dTag.getCollectionId());
        tObj.addProperty("vintage_id", dTag.getVintageId());

        Response<Tag> tres = APISingleton.getService().createTag(dTag.getCollectionId(), tObj).execute();
        if (tres.isSuccessful()) {
            Tools.saveCollectionEtag(tres, dTag.getCollectionId());
            return tres.body();
        } else {
            throw new APIException(tres.errorBody());
        }
    }
}
