/*
 * Loads channels and performs channel selection on the presenter's thread pool, then reports back
 * to the view through a handler bound to the main looper. A success message carries the list to
 * swapData or triggers accountSelected. Error messages use code 0, carrying the API error text,
 * and code 1, for I/O failures or interrupts; this override leaves both to the base handler. A
 * load starts as soon as the presenter is built, again on pull-to-refresh, and whenever an
 * EditChannelDone or ChannelsTools event arrives on the main thread.
 */
package com.lorlerel.manager.sections.channels.explorechannels;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.EditChannelDone;
import com.lorlerel.manager.sections.accounts.SubscriptionTools;
import com.lorlerel.manager.sections.channels.ChannelsTools;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelsPresenter extends BasePresenter<ChannelsMvpView> {

    /**
     * Message codes handled in this presenter's handler; codes 0 and 1 fall through to the base
     * handler.
     */
    private static final int GET_CHANNELS_SUCCESS = 100;
    private static final int SELECT_ACCOUNT_SUCCESS = 101;

    public ChannelsPresenter(ChannelsMvpView view) {
        super(view);

        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(final Message msg) {
                // The base handling runs first for every message, including the two success codes.
                super.handleMessage(msg);

                if(msg.what == GET_CHANNELS_SUCCESS) {
                    view.swapData((ArrayList<BaseRecyclerViewItem>) msg.obj);
                    // The repeating work started in getChannels is stopped only when a list
                    // arrives.
                    view.stopRepeatingWork();
                } else if (msg.what == SELECT_ACCOUNT_SUCCESS) {
                    view.accountSelected();
                }
            }
        };

        // Runs after the handler is assigned, because the worker posts its result to that handler.
        getChannels();
    }

    public void getChannels() {
        view.showProgressIndicator();
        view.startRepeatingWork();
        threadPoolExecutor.execute(() -> {
            try {
                // Passes false here; pulledToRefresh passes true for the same call.
                ArrayList<Channel> channels = ChannelsTools.getInstance().getChannels(false);
                // Thread.interrupted also clears the interrupt flag. If the worker was interrupted
                // or the pool shut down while the request ran, no result is posted.
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.obtainMessage(GET_CHANNELS_SUCCESS, channels).sendToTarget();
            } catch (APIException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException | InterruptedException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    public void selectChannel(Channel channel) {
        // No repeating work is started for a selection, unlike a load.
        view.showProgressIndicator();
        threadPoolExecutor.execute(() -> {
            try {
                SubscriptionTools.getInstance().selectChannel(channel);
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.obtainMessage(SELECT_ACCOUNT_SUCCESS).sendToTarget();
            } catch (APIException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException | InterruptedException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    @Override
    public void pulledToRefresh() {
        super.pulledToRefresh();
        // Runs after the base pull-to-refresh handling and reports its result with the same
        // message codes as getChannels.
        threadPoolExecutor.execute(() -> {
            try {

                ArrayList<Channel> channels = ChannelsTools.getInstance().getChannels(true);
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.obtainMessage(GET_CHANNELS_SUCCESS, channels).sendToTarget();
            } catch (APIException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                e.printStackTrace();
            } catch (IOException|InterruptedException e) {
                if(Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
                handler.sendMessage(handler.obtainMessage(1));
                e.printStackTrace();
            }
        });
    }

    /**
     * Any edited channel triggers a full reload through the normal load path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChannel(final EditChannelDone editChannelDone) {
        getChannels();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void channelsRefreshed(final ChannelsTools channelsTools) {
        getChannels();
    }
}
