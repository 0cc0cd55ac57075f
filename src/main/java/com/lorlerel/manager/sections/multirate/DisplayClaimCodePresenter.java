/*
 * Sends a customer's claim code through the API on a worker thread and posts the outcome to a
 * Handler on the main looper. sendCode runs the request on threadPoolExecutor. On success it posts
 * SEND_CODE_SUCCESS, which calls codeSent if a view is still attached. API failures are posted as
 * message 0 with the error text, and network failures as message 1; this switch does not match
 * either.
 */
package com.lorlerel.manager.sections.multirate;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DisplayClaimCodePresenter extends BasePresenter<DisplayClaimCodeMvpView> {

	private static final int SEND_CODE_SUCCESS = 100;

	public DisplayClaimCodePresenter(final DisplayClaimCodeMvpView view) {
		super(view);
		handler = new BaseHandler(Looper.getMainLooper(), view) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case SEND_CODE_SUCCESS:
						// The view is read when the message arrives, because it may have been
						// detached between the request and delivery.
						DisplayClaimCodeMvpView attachedView = DisplayClaimCodePresenter.this.view;
						if (attachedView != null)
							attachedView.codeSent();
						break;
				}
			}
		};
	}

	public void sendCode(long customerId, JsonObject object) {
		view.showProgressIndicator();
		threadPoolExecutor.execute(() -> {
			try {
				// The channel comes from shared preferences; with no saved selection, 0 is sent as
				// the channel id.
				long channelId = Tools.getSharedPreferences().getLong("selectedChannelId", 0);
				Response<ResponseBody> response = APISingleton.getService().sendCustomerCode(channelId, customerId, object).execute();
				if (!response.isSuccessful())
					throw new APIException(response.errorBody());
                // Thread.interrupted also clears the interrupt flag. Either condition drops the
                // result, so nothing is posted once the work has been cancelled.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
	                return;
				handler.obtainMessage(SEND_CODE_SUCCESS).sendToTarget();
			} catch (APIException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
	                return;
				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
                if (Thread.interrupted() || threadPoolExecutor.isShutdown())
	                return;
				handler.sendMessage(handler.obtainMessage(1));
				e.printStackTrace();
			}
		});
	}
}
