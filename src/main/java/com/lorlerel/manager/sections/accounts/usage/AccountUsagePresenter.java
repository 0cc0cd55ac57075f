/*
 * Fetches usage metrics for the selected account on a worker thread and delivers them to the view
 * on the main thread. The constructor installs a main-looper handler and calls getMetrics at once,
 * which starts repeating work, shows progress and queues the request on the inherited executor.
 * Success posts GET_METRICS_SUCCESS with the body, which the handler passes to metricsDelivered
 * before calling stopRepeatingWork. Failures post what 0 with the error text or what 1 with no
 * payload, left to the base handler. Every post is skipped if the worker was interrupted or the
 * executor has been shut down.
 */
package com.lorlerel.manager.sections.accounts.usage;

import android.os.Looper;
import android.os.Message;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Metrics;
import com.lorlerel.manager.sections.accounts.SubscriptionTools;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

import retrofit2.Response;

public class AccountUsagePresenter extends BasePresenter<AccountUsageMvpView>
{
	/**
	 * Chosen so it does not clash with the 0 and 1 codes used for failures.
	 */
	private static final int GET_METRICS_SUCCESS		= 100;

	///////////////////////////////////////////////////////////////////////////////////////
	//																					 //
	//									Lifecycle										 //
	//																					 //
	///////////////////////////////////////////////////////////////////////////////////////

	public AccountUsagePresenter(AccountUsageMvpView view)
	{
		super(view);

		// Bound to the main looper so metricsDelivered updates views on the UI thread.
		handler = new BaseHandler(Looper.getMainLooper(), view) {
			@Override
			public void handleMessage(Message msg)
			{
				// Base handling runs for every message, including the failure codes sent below.
				super.handleMessage(msg);

				if (msg.what == GET_METRICS_SUCCESS)
				{
					view.metricsDelivered((Metrics)msg.obj);
					// Only the success path stops the repeating work that getMetrics started.
					view.stopRepeatingWork();
				}
			}
		};

		// Creating the presenter is enough to start loading.
		getMetrics();
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//																					 //
	//									Data Retrieval									 //
	//																					 //
	///////////////////////////////////////////////////////////////////////////////////////

	public void getMetrics()
	{
		// Both calls run on the caller's thread before the work is queued.
		view.startRepeatingWork();
		view.showProgressIndicator();

		threadPoolExecutor.execute(() -> {

			try
			{
				// Runs synchronously on the same worker thread, before the metrics request is
				// made.
				SubscriptionTools.getInstance().getActiveSubscriptions(true);

				// Uses account id 0 when none is stored; execute() blocks this worker until the
				// response arrives.
				Response<Metrics> response = APISingleton.getService().getMetrics(Tools.getSharedPreferences().getLong("selectedAccountId", 0)).execute();

				if (!response.isSuccessful())
				{
					// A non-2xx response becomes an APIException carrying the error body, handled
					// by the first catch.
					throw new APIException(response.errorBody());
				}

				// Make sure the activity is still active and the thread wasn't interrupted or terminated
				if (Thread.interrupted() || threadPoolExecutor.isShutdown())
				{
					// Thread.interrupted() also clears the interrupt flag; returning drops the
					// result so nothing reaches a view that is gone.
					return;
				}

				handler.obtainMessage(GET_METRICS_SUCCESS, response.body()).sendToTarget();
			}
			catch (APIException e)
			{
				// Make sure the activity is still active and the thread wasn't interrupted or terminated
				if (Thread.interrupted() || threadPoolExecutor.isShutdown())
				{
					return;
				}

				// Failure code 0 carries the exception message as its payload.
				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				e.printStackTrace();
			}
			catch (IOException | InterruptedException e)
			{
				// Make sure the activity is still active and the thread wasn't interrupted or terminated
				if (Thread.interrupted() || threadPoolExecutor.isShutdown())
				{
					return;
				}

				// Failure code 1 has no payload and covers network errors and interruption.
				handler.sendMessage(handler.obtainMessage(1));
				e.printStackTrace();
			}
		});
	}
}
