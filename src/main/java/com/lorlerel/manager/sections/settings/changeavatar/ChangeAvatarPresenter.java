/*
 * Uploads the chosen avatar on a background executor, stores the returned media on the current
 * user, and saves the user through SettingsTools. It then posts a success string on EventBus.
 * Failures are sent as messages to a main-thread handler, and a User event delivered on the main
 * thread closes the view.
 */
package com.lorlerel.manager.sections.settings.changeavatar;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Media;
import com.lorlerel.manager.models.User;
import com.lorlerel.manager.sections.settings.SettingsTools;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeAvatarPresenter extends BasePresenter<ChangeAvatarMvpView> {

    public ChangeAvatarPresenter(ChangeAvatarMvpView mvpView) {
        super(mvpView);

        // The override only delegates to BaseHandler; messages are handled on the main looper, so
        // UI reactions happen on the main thread.
        handler = new BaseHandler(Looper.getMainLooper(), mvpView) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    public void updateUser(@Nullable File file) {
        // The progress indicator is shown before work is queued; ending it is left to the handler
        // or the view.
        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                // A null file skips the upload and only saves the user's other current data.
                if (file != null) {
                    Media media = ImageTools.startUploadingImage(file);
                    // The avatar is replaced on the in-memory user before the save. If the task
                    // stops at the next check, the user object still keeps this media.
                    Tools.getUser().setAvatar(media);

                    // Thread.interrupted also clears the interrupt flag. Returning here skips the
                    // save once the task has been interrupted or the executor has been shut down.
                    if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                        return;
                    }
                }

                SettingsTools.getInstance().updateUser();

                EventBus.getDefault().post(WineRing.getAppContext().getString(R.string.change_avatar_success));
            } catch (APIException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    // Message 0 carries the API error text, while message 1 below carries nothing.
                    // Neither is sent after interruption or shutdown.
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException | ImageException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(1));
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs on the main thread for each User event this presenter receives, and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUser(User user) {
        view.finish();
    }
}
