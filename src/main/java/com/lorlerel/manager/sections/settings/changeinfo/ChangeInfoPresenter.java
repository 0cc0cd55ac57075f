/*
 * Validates the six profile values, writes them to the shared user and sends the update to the
 * server on a worker thread. The first updateUser overload checks each value for null or
 * whitespace in a fixed order and stops at the first failure, reporting it to the view. If all
 * pass, it sets every field on the user and calls the no-argument updateUser. That overload shows
 * progress, runs the request on the inherited executor and sends failures to a main-looper
 * handler.
 */
package com.lorlerel.manager.sections.settings.changeinfo;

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

public class ChangeInfoPresenter
    extends BasePresenter<ChangeInfoMvpView> {
    public ChangeInfoPresenter(ChangeInfoMvpView view) {
        super(view);
        // Uses the main looper so messages from the worker are handled on the UI thread; the
        // override only delegates to BaseHandler.
        handler =  new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
            }
        };
    }

    public void updateUser(String first, String last, String zipCode, String country, String birthyear, String gender) {
        // Only the first blank value is reported. For example, with last name and country both
        // blank, only last name gets the snackbar and error box.
        if(Tools.isNullOrWhitespace(first)){
            // Passes the blank value itself; the activity finds the field by matching this text.
            view.addFieldErrorBox(first);
            view.showSnackBar(WineRing.getAppContext().getString(R.string.please_fill_required_fields), true);

            return;
        }
        else if(Tools.isNullOrWhitespace(last)){
            view.addFieldErrorBox(last);
            view.showSnackBar(WineRing.getAppContext().getString(R.string.please_fill_required_fields), true);

            return;
        }
        else if(Tools.isNullOrWhitespace(zipCode)){
            view.addFieldErrorBox(zipCode);
            view.showSnackBar(WineRing.getAppContext().getString(R.string.please_fill_required_fields), true);

            return;
        }
        else if(Tools.isNullOrWhitespace(country)){
            view.addFieldErrorBox(country);
            view.showSnackBar(WineRing.getAppContext().getString(R.string.please_fill_required_fields), true);

            return;
        }
        else if(Tools.isNullOrWhitespace(birthyear)){
            view.addFieldErrorBox(birthyear);
            view.showSnackBar(WineRing.getAppContext().getString(R.string.please_fill_required_fields), true);

            return;
        }
        else if(Tools.isNullOrWhitespace(gender)){
            view.addFieldErrorBox(gender);
            view.showSnackBar(WineRing.getAppContext().getString(R.string.please_fill_required_fields), true);

            return;
        }

        // Values are stored untrimmed, and from here the shared user keeps them whether or not the
        // request succeeds.
        Tools.getUser().setFirst(first);
        Tools.getUser().setLast(last);
        Tools.getUser().setZipCode(zipCode);
        Tools.getUser().setCountry(country);
        // birthyear must be a decimal integer string here; the picker offers only such values.
        Tools.getUser().setBirthyear(Integer.parseInt(birthyear));
        Tools.getUser().setGender(gender);
        updateUser();
    }

    public void updateUser() {
        view.showProgressIndicator();

        threadPoolExecutor.execute(()-> {
            try {
                SettingsTools.getInstance().updateUser();
                EventBus.getDefault().post(WineRing.getAppContext().getString(R.string.change_user_info_success));
            }
            catch (APIException e) {
                // Thread.interrupted clears the flag as it tests it; nothing is sent if the worker
                // was interrupted or the pool has shut down.
                if (!Thread.interrupted()) {
                    if (!threadPoolExecutor.isShutdown()) {
                        // API errors send what 0 with the exception message as obj; I/O errors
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
     * Delivered on the main thread when a User event is posted; tells the view the info changed so
     * it closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUser(User user) {
        view.infoChanged();
    }

}
