/*
 * Loads a channel and its collections on a thread pool and hands them to the view on the main
 * thread through GET_CHANNEL_SUCCESS messages. The constructor shows progress and starts a
 * non-forced load. If collections for this channel were fetched before, the database copy is shown
 * first and then refreshed from the API. EventBus edits to this channel or its collections are
 * applied to the held channel and republished the same way. Failures go to the base handler as
 * messages 0 or 1.
 */
package com.lorlerel.manager.sections.collections.collections;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.EditChannelDone;
import com.lorlerel.manager.models.EditCollectionDone;
import com.lorlerel.manager.sections.channels.ChannelsTools;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionsPresenter extends BasePresenter<CollectionsMvpView> {

    /**
     * Written on pool threads and read on the main thread in handleMessage, hence volatile.
     */
    private volatile Channel channel;

    private long channel_id;

    /**
     * Kept distinct from codes 0 and 1, which this class uses to report errors.
     */
    private static final int GET_CHANNEL_SUCCESS = 100;

    public CollectionsPresenter(long channel_id, CollectionsMvpView view)
    {
        super(view);

        this.channel_id = channel_id;

        // Bound to the main looper so every view call happens on the UI thread. Codes other than
        // GET_CHANNEL_SUCCESS are left to the base handler.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                if (msg.what == GET_CHANNEL_SUCCESS) {
                    view.updateChannel();
                    view.swapData(CollectionsPresenter.this.channel.getCollections());
                    view.stopRepeatingWork();
                }
            }
        };

        view.showProgressIndicator();
        doFullLoad(false, channel_id);
    }

    public Channel getChannel()
    {
        return channel;
    }

    public void doFullLoad(boolean force, long channel_id)
    {
        view.startRepeatingWork();
        threadPoolExecutor.execute(() -> {
            try {
                DBHelper.getInstance().openDatabase();
                channel = DBHelper.getInstance().getChannel(channel_id);
                DBHelper.getInstance().closeDatabase();
                // The cache key is per channel: for channel id 42 it is
                // hasCalledChannelCollections42. force skips this branch entirely.
                if (!force && Tools.getSharedPreferences().getBoolean("hasCalledChannelCollections" + channel.getId(), false)) {
                    // Posting is skipped once the task is interrupted or the pool is shut down, so
                    // a torn-down view gets no message.
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }
                    handler.obtainMessage(GET_CHANNEL_SUCCESS).sendToTarget();

                    // The follow-up API refresh only prints its errors, so the cached list already
                    // shown stays on screen when it fails.
                    threadPoolExecutor.execute(() -> {
                        try {
                            Channel fresh = ChannelsTools.getInstance().getChannelFromAPI(channel.getId());
                            ChannelsTools.getInstance().getChannelCollectionsFromAPI(fresh);
                            // fresh is filled completely before it is assigned, so the handler
                            // never reads a channel whose collections are still loading.
                            channel = fresh;
                            if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }
                            handler.obtainMessage(GET_CHANNEL_SUCCESS).sendToTarget();

                        } catch (APIException | IOException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    });

                } else {
                    Channel fresh = ChannelsTools.getInstance().getChannelFromAPI(channel.getId());
                    ChannelsTools.getInstance().getChannelCollectionsFromAPI(fresh);
                    channel = fresh;
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }
                    handler.obtainMessage(GET_CHANNEL_SUCCESS).sendToTarget();
                }

            } catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }
                // Message 0 carries the API error text; message 1 below reports I/O failure or
                // interruption without text.
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();

            } catch (IOException | InterruptedException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) { return; }
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    // CollectionsFragment CALLBACKS:

    @Override
    public void pulledToRefresh()
    {
        // force is true, so a pull-to-refresh always reaches the API.
        doFullLoad(true, channel_id);
    }

    // EventBus CALLBACKS:

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChannel(EditChannelDone editChannelDone)
    {
        // Runs on the main thread; events for other channels are ignored.
        if (channel.getId() == editChannelDone.getChannel().getId()) {
            threadPoolExecutor.execute(() -> {
                // The held channel is updated in place on the pool thread, then republished
                // through the same success message.
                channel.updateWith(editChannelDone.getChannel());

                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(GET_CHANNEL_SUCCESS));
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollection(EditCollectionDone editCollectionDone)
    {
        if (channel.getId() == editCollectionDone.getCollection().getChannelId()) {
            threadPoolExecutor.execute(() -> {
                // Deleted collections are removed from the held list; any other edit is merged
                // through updateCollection.
                if (editCollectionDone.isDeleted()) {
                    channel.getCollections().remove(editCollectionDone.getCollection());
                } else {
                    channel.updateCollection(editCollectionDone.getCollection());
                }

                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(GET_CHANNEL_SUCCESS));
                }
            });
        }
    }
}
