/*
 * Validates login input, then runs the login and password-reset network calls on the base class's
 * threadPoolExecutor. Results come back as Message codes through a main-looper handler that calls
 * the FirstMvpView methods. Login clears stored data, requests a session and saves it, fetches
 * that session's user and saves it, then posts LOGIN_SUCCESS. API errors post code 0 with the
 * error message, and I/O failures post code 1. Nothing is posted once the thread is interrupted or
 * the executor is shut down.
 */
package com.lorlerel.manager.sections.intro;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Session;
import com.lorlerel.manager.models.User;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FirstPresenter extends BasePresenter<FirstMvpView> {

    /**
     * Message codes for the handler; 0 and 1 are used for failures.
     */
    private static final int LOGIN_SUCCESS = 100, RESET_SUCCESS = 101;

    public FirstPresenter(FirstMvpView view) {
        super(view);

        // Built on the main looper, so loginComplete and resetSuccess run on the UI thread even
        // though the network work runs on the executor.
        handler = new BaseHandler(Looper.getMainLooper(), view) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // This override handles only the two success codes; every other code gets only the
                // super call.
                if (msg.what == LOGIN_SUCCESS) {
                    view.loginComplete();
                } else if (msg.what == RESET_SUCCESS) {
                    view.resetSuccess();
                }

            }
        };
    }

    /**
     * Shows progress and builds the JSON body on the calling thread, then does the blocking
     * requests on the executor.
     */
    public void login(String email, String password) {
        view.showProgressIndicator();

        JsonObject postObject = new JsonObject();
        postObject.addProperty("email", email);
        postObject.addProperty("password", password);

        threadPoolExecutor.execute(() -> {

            Response<Session> response;

            try {
                // All of the tasks from here on out end up fulfilling requesting a user's info.
                // This ensures that all of their data is set and ready for use in the app going forward.
                Tools.clearAllData();

                // Actual call to get session.
                response = APISingleton.getService(true)
                        .getSession(postObject).execute();

                // A non-successful response becomes an APIException built from its error body, so
                // it follows the code 0 path below.
                if (!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                // We got our session, save it.
                Tools.saveSession(response.body());

                // Now we can get our user object.
                Response<User> userResponse = APISingleton.getService(true)
                        .getUser(response.body().getUserId()).execute();

                // The user request depends on the saved session: it uses the session body's user
                // id, so the order matters.
                if (!userResponse.isSuccessful()) {
                    throw new APIException(userResponse.errorBody());
                }

                Tools.saveUser(userResponse.body());

                // Thread.interrupted also clears the interrupt flag; an interrupted or shut-down
                // run saves the data but posts nothing.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage(LOGIN_SUCCESS));


            } catch (APIException r) {
                // For API errors the message is posted with code 0 only while the run is still
                // live.
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, r.getMessage()));
                    r.printStackTrace();
                }

            } catch (IOException i) {
                // For network or I/O failures, code 1 is posted without a message.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                i.printStackTrace();
            }

        });
    }

    /**
     * Email is checked before password, so at most one error is reported per attempt; each failure
     * shows a snackbar and marks the field by passing its blank value.
     */
    public void validateFields(boolean isConfirmation, String email, String password) {

        if (Tools.isNullOrWhitespace(email)) {
            view.showSnackBar(view.getContext().getString(R.string.email_error), true);
            view.addFieldErrorBox(email);
            return;
        }

        if (Tools.isNullOrWhitespace(password)) {
            view.showSnackBar(view.getContext().getString(R.string.password_error), true);
            view.addFieldErrorBox(password);
            return;
        }

        login(email, password);
    }

    public void resetPassword(String email) {
        // A blank email only shows a snackbar; no progress indicator is shown and no request is
        // made.
        if (Tools.isNullOrWhitespace(email)) {
            view.showSnackBar(view.getContext().getString(R.string.email_error), true);
            return;
        }

        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            Response<ResponseBody> response;

            try {

                response = APISingleton.getService(true)
                        .resetPassword(email).execute();

                // The interrupt and shutdown check comes before the success check, so a cancelled
                // run posts neither success nor error.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }


                if (!response.isSuccessful()) {
                    throw new APIException(response.errorBody());
                }

                handler.sendMessage(handler.obtainMessage(RESET_SUCCESS));

            } catch (APIException r) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, r.getMessage()));
                    r.printStackTrace();
                }

            } catch (IOException i) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1));
                i.printStackTrace();
            }

        });
    }


}
