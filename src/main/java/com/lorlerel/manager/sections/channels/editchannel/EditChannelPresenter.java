/*
 * Loads one channel from the database and sends channel edits and venue additions and removals to
 * the API. After each change it keeps the in-memory channel, its database row and EventBus
 * subscribers in step. Each operation shows progress on the caller's thread, does its work on
 * threadPoolExecutor, and reports back through a handler on the main looper, which calls the view.
 * Successes use codes 100 to 103. API and image errors are posted as what 0 with the message, and
 * IOExceptions as what 1 with no object; the override here does not check these codes, so only
 * super.handleMessage sees them.
 */
package com.lorlerel.manager.sections.channels.editchannel;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.APIChannel;
import com.lorlerel.manager.models.APIVenue;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.EditChannelDone;
import com.lorlerel.manager.models.Venue;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRRemovableRL;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class EditChannelPresenter extends BasePresenter<EditChannelMvpView> {

    private final static int EDIT_CHANNEL_SUCCESS = 100;
    private final static int ADD_VENUE_SUCCESS = 101;
    private final static int REMOVE_VENUE_SUCCESS = 102;
    private final static int LOAD_DONE = 103;

    /**
     * Written by worker threads: it is null until doFullLoad's read completes, and it is replaced
     * after a successful edit.
     */
    private Channel channel;

    public EditChannelPresenter(EditChannelMvpView editChannelMvpView, long channel_id){
        super(editChannelMvpView);

        // Bound to the main looper, so every view call here runs on the UI thread even though the
        // messages come from pool threads.
        handler = new BaseHandler(Looper.getMainLooper(), editChannelMvpView) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                if(msg.what == EDIT_CHANNEL_SUCCESS){
                    view.finish();
                } else if (msg.what == ADD_VENUE_SUCCESS){
                    view.showSnackBar(WineRing.getAppContext().getString(R.string.venue_added), false);
                    if(msg.obj != null) view.venueAdded((Venue) msg.obj);
                } else if(msg.what == REMOVE_VENUE_SUCCESS){
                    view.showSnackBar(WineRing.getAppContext().getString(R.string.venue_removed), false);
                    view.venueRemoved((WRRemovableRL) msg.obj);
                } else if(msg.what == LOAD_DONE){
                    view.loadDone();
                }
            }
        };
        // Loading starts inside the constructor, so the view must already accept
        // showProgressIndicator at this point.
        doFullLoad(channel_id);
    }

    public void doFullLoad(long channel_id){
        view.showProgressIndicator();
        threadPoolExecutor.execute(() ->{
            DBHelper.getInstance().openDatabase();
            channel = DBHelper.getInstance().getChannel(channel_id);
            DBHelper.getInstance().closeDatabase();
            // LOAD_DONE is sent only after channel is assigned, so view.loadDone can safely call
            // getChannel.
            handler.sendMessage(handler.obtainMessage(LOAD_DONE));
        });
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * If a file is given, it is uploaded first and its id becomes the primary image id in the
     * body. The response channel is then upserted and read back, so the channel field and the
     * EditChannelDone event hold the database version. EDIT_CHANNEL_SUCCESS then closes the view.
     */
    public void editChannel(APIChannel body, File file){
        view.showProgressIndicator();
        threadPoolExecutor.execute(() ->{
            try {

                if(file != null) {
                    body.setPrimaryImageId(ImageTools.startUploadingImage(file).getId());
                    // After each blocking call, a pending interrupt (cleared by
                    // Thread.interrupted) or a shut-down pool ends the task without posting any
                    // message to the view.
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                }

                // Uses the loaded channel's id, so this requires doFullLoad to have finished.
                Response<Channel> response = APISingleton.getService().editChannel(getChannel().getId(), body).execute();
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!response.isSuccessful()) throw new APIException(response.errorBody());
                channel = response.body();
                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateChannelTable(channel);
                channel = DBHelper.getInstance().getChannel(channel.getId());
                DBHelper.getInstance().closeDatabase();

                EditChannelDone editChannelDone = new EditChannelDone(channel);
                EventBus.getDefault().post(editChannelDone);

                handler.sendMessage(handler.obtainMessage(EDIT_CHANNEL_SUCCESS));

            } catch ( APIException | ImageException e ) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch ( IOException e ) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void addVenue(APIVenue apiVenue) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() ->{
            try {
                Response<Venue> response = APISingleton.getService().addVenue(apiVenue).execute();
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!response.isSuccessful()) throw new APIException(response.errorBody());
                Venue venue = response.body();
                // Compared by id; if the created venue has id 7 and the channel already holds a
                // venue with id 7, linking is skipped.
                boolean notInChannel = true;
                for(Venue channelVenue : channel.getVenues()){
                    if(channelVenue.getId() == venue.getId()){
                        notInChannel = false;
                    }
                }
                if(notInChannel) {
                    // link the new venue to the channel
                    JsonObject body = new JsonObject();
                    body.addProperty("venue_id", venue.getId());
                    response = APISingleton.getService().addVenueToChannel(channel.getId(), body).execute();
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                    if(!response.isSuccessful()) throw new APIException(response.errorBody());
                    // The venue object returned by the link call is the one added to the channel.
                    channel.addVenue(response.body());
                    DBHelper.getInstance().openDatabase();
                    DBHelper.getInstance().updateChannelTable(channel);
                    DBHelper.getInstance().closeDatabase();
                    EditChannelDone editChannelDone = new EditChannelDone(channel);
                    EventBus.getDefault().post(editChannelDone);
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                    // The message carries the venue from the creation call, which view.venueAdded
                    // receives.
                    handler.sendMessage(handler.obtainMessage(ADD_VENUE_SUCCESS, venue));
                } else {
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                    // No object is attached, so the handler shows the snackbar but skips
                    // venueAdded for a venue that is already linked.
                    handler.sendMessage(handler.obtainMessage(ADD_VENUE_SUCCESS));
                }

            } catch ( APIException e ) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch ( IOException e ) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Unlinks the venue on the server, removes it from the in-memory channel, saves the channel,
     * posts EditChannelDone, then passes the row view back so the view can remove that row.
     */
    public void removeVenue(Venue venue, WRRemovableRL venueV) {
        view.showProgressIndicator();
        threadPoolExecutor.execute(() ->{
            try {
                Response<ResponseBody> response = APISingleton.getService().removeVenue(channel.getId(), venue.getId()).execute();
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                if(!response.isSuccessful()) throw new APIException(response.errorBody());
                channel.removeVenue(venue);
                DBHelper.getInstance().openDatabase();
                DBHelper.getInstance().updateChannelTable(channel);
                DBHelper.getInstance().closeDatabase();
                EditChannelDone editChannelDone = new EditChannelDone(channel);
                EventBus.getDefault().post(editChannelDone);

                handler.sendMessage(handler.obtainMessage(REMOVE_VENUE_SUCCESS, venueV));
            } catch ( APIException e ) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch ( IOException e ) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }
}
