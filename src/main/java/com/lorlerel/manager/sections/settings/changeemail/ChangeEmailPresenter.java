/*
 * Validates an email change, writes it to the shared user and pushes it to the server off the main
 * thread. updateEmail rejects blank input. It finishes the view when neither the address (ignoring
 * case) nor the subscription flag has changed. Otherwise it sets both on the user and calls
 * updateUser, which shows progress, runs the request on the inherited executor and routes failures
 * to a main-looper handler.
 */
package com.lorlerel.manager.sections.settings.changeemail;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.User;
import com.lorlerel.manager.sections.settings.SettingsTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeEmailPresenter
    extends BasePresenter<ChangeEmailMvpView> {
    public ChangeEmailPresenter(ChangeEmailMvpView view) {
        super(view);
        // Built on the main looper so failure messages from the worker thread are handled on the
        // UI thread; the override adds nothing to BaseHandler.
        handler =  new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
            }
        };
    }

    public void updateEmail(String email, boolean updateFlag) {
        // validate input
        if (Tools.isNullOrWhitespace(email)) {
            view.showSnackBar(WineRing.getAppContext().getString(R.string.email_error), true);
            view.addFieldErrorBox(email);

            return;
        }

        // check if anything changed
        if (email.equalsIgnoreCase(Tools.getUser().getEmail()) && updateFlag == Tools.getUser().isSubscribed()) {
            view.finish();

            return;
        }

        // From here the shared user holds the new values whether or not the request below
        // succeeds.
        Tools.getUser().setEmail(email);
        Tools.getUser().setSubscribed(updateFlag);

        // update server
        updateUser();
    }

    public void updateUser() {
        view.showProgressIndicator();

        threadPoolExecutor.execute(()-> {
            try {
                SettingsTools.getInstance().updateUser();
                EventBus.getDefault().post(WineRing.getAppContext().getString(R.string.change_email_success));
            }
            catch (APIException e) {
                // Thread.interrupted also clears the interrupt flag as it tests it; no message is
                // sent if the worker was interrupted or the pool has shut down.
                if (!Thread.interrupted()) {
                    if (!threadPoolExecutor.isShutdown()) {
                        // API failures send what 0 with the exception message as obj; I/O failures
                        // below send what 1 with no payload.
                        handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                        e.printStackTrace();
                    }
                }
            }
            catch (IOException e)
            {
                if(!Thread.interrupted()) {
                    if (!threadPoolExecutor.isShutdown()) {
                        handler.sendMessage(handler.obtainMessage(1));
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread when a User event is posted, and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUser(User user) {
        view.finish();
    }
}
