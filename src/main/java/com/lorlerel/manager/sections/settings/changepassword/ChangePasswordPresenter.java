/*
 * Checks the new password pair, stores it on the current user and sends the update from a worker
 * thread. Failures return to the main thread as handler messages. Success is posted on EventBus,
 * and the User subscriber answers it by closing the screen.
 */
package com.lorlerel.manager.sections.settings.changepassword;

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

public class ChangePasswordPresenter extends BasePresenter<ChangePasswordMvpView> {

	public ChangePasswordPresenter(ChangePasswordMvpView mvpView) {
		super(mvpView);

		// The handler runs on the main looper so that worker-thread failures can reach the view.
		// Its handleMessage only defers to BaseHandler.
		handler = new BaseHandler(Looper.getMainLooper(), mvpView) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	public void updatePassword(String newPassword, String confirmPassword) {
		// A blank password such as "  " shows a snackbar and flags the new-password input, because
		// addFieldErrorBox matches on that same text.
		if (Tools.isNullOrWhitespace(newPassword)) {
			this.view.showSnackBar(WineRing.getAppContext().getString(R.string.password_error), true);
			this.view.addFieldErrorBox(newPassword);
			return;
		}

		// The user object is changed before the request is sent, so it keeps the new password even
		// if the update then fails.
		if (newPassword.equals(confirmPassword))
			Tools.getUser().setPassword(newPassword);
		else {
			this.view.addFieldErrorBox(confirmPassword);
			return;
		}

		updateUser();
	}

	public void updateUser() {
		this.view.showProgressIndicator();

		threadPoolExecutor.execute(() -> {
			try {
				SettingsTools.getInstance().updateUser();
				EventBus.getDefault().post(WineRing.getAppContext().getString(R.string.change_password_success));
			} catch (APIException e) {
				// If the task was interrupted or the pool has shut down, the failure is dropped
				// rather than sent toward a view that may be gone.
				if (Thread.interrupted() || threadPoolExecutor.isShutdown())
					return;

				// Message 0 carries the API error text. Message 1 below carries nothing and marks
				// an I/O failure.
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

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateUser(User user) {
		this.view.finish();
	}

}
