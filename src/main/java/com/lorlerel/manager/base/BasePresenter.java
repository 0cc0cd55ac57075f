/*
 * Base presenter that holds a view, a fixed five-thread executor for background work and a
 * handler, and subscribes itself to the default EventBus as soon as it is built. detachView is the
 * teardown: it stops the executor, drops queued handler messages, unsubscribes and releases the
 * view. After that the executor stays shut down, so a presenter is used for one view lifetime
 * only. BaseHandler runs on a given Looper and turns result messages into progress and snackbar
 * updates on the view.
 */
package com.lorlerel.manager.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Statics;
import com.lorlerel.manager.tools.WineRing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class BasePresenter<V> {

    /**
     * Set to null by detachView, so background results must not touch it after detach.
     */
    public V view;
    /**
     * Not assigned in this class, yet detachView dereferences it, so it must be set before
     * detachView runs.
     */
    public Handler handler;

    public ExecutorService threadPoolExecutor;

    public BasePresenter(V view) {
        this.view = view;
        // At most five tasks run at once; extra submissions wait in the pool's queue.
        this.threadPoolExecutor = Executors.newFixedThreadPool(5);
        try {
            // Any EventBusException from registration is swallowed, so building a presenter never
            // fails on it.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) { /** Already Registered **/ }
    }

    public void pulledToRefresh() {};

    public void detachView() {
        // shutdownNow interrupts running tasks and discards queued ones; the pool cannot take new
        // work afterwards.
        this.threadPoolExecutor.shutdownNow();
        // A null token removes every pending callback and message, so none reach the view after it
        // is released.
        this.handler.removeCallbacksAndMessages(null);
        try {
            EventBus.getDefault().unregister(this);
        } catch (EventBusException e) { /** Not Registered **/}
        // Cleared last, after the work that might still call into the view has been stopped.
        this.view = null;
    }

    public static class BaseHandler extends Handler {
        private BaseMvpView view;

        public BaseHandler(Looper looper, BaseMvpView view) {
            super(looper);
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its code, ends the progress indicator first.
            view.hideProgressIndicator();

            // 0: message carries its own error text, 1: generic failure
            if (msg.what == Statics.API_ERROR) {
                // API_ERROR messages must carry a String in obj, or this cast throws
                // ClassCastException.
                view.showSnackBar((String) msg.obj, true);
            } else if (msg.what == Statics.GENERAL_ERROR) {
                // Message codes other than these two only hide the indicator.
                view.showSnackBar(WineRing.getAppContext().getString(R.string.call_failed_general), true);
            }
        }
    }
}
