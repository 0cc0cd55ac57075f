/*
 * Runs the subscription check off the main thread and returns the result to the view on the main
 * looper. checkForSubscription shows progress, refreshes subscriptions on an executor worker, then
 * reads the stored flag and posts it as CHECK_SUCCESS.
 */
package com.lorlerel.manager.sections.accounts.NoSubscription;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.sections.accounts.SubscriptionTools;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

public class NoSubscriptionPresenter extends BasePresenter<NoSubscriptionMvpView> {

    private static final int CHECK_SUCCESS = 100;

    public NoSubscriptionPresenter(NoSubscriptionMvpView mvpView) {
        super(mvpView);

        // The handler runs on the main looper, so the view callback touches the UI on the UI
        // thread; only CHECK_SUCCESS is dispatched here.
        handler = new BaseHandler(Looper.getMainLooper(), mvpView) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CHECK_SUCCESS:
                        boolean hasActiveSubscription = (boolean) msg.obj;
                        mvpView.checkForSubscriptionDone(hasActiveSubscription);
                        break;
                }
            }
        };
    }

    public void checkForSubscription(){

        view.showProgressIndicator();

        threadPoolExecutor.execute(() -> {
            try {
                SubscriptionTools.getInstance().getActiveSubscriptions(true);
                // The flag is read after the blocking refresh, which resets it to false and sets
                // it true only for an active subscription.
                handler.obtainMessage(CHECK_SUCCESS, Tools.getSharedPreferences().getBoolean("hasActiveSubscription",false)).sendToTarget();
            }catch (APIException e) {
                // Thread.interrupted also clears the interrupt flag. Errors post what 0 with the
                // message text, or what 1 for I/O or interruption, and only while the pool still
                // runs.
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                    e.printStackTrace();
                }
            } catch (IOException | InterruptedException e) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(1));
                    e.printStackTrace();
                }
            }
        });

    }

}
