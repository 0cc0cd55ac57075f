/*
 * Loads imports for a channel or collection on a background executor and caches server results in
 * the local database through DBHelper. It posts lists, sorted by date and with headers added, to
 * the view through a main-looper handler. Construction starts a load at once. doFullLoad answers
 * from the cache first when shared preferences record an earlier server call, then refreshes from
 * the server. archiveImport and updateImport write or re-read the cache and send the same
 * GET_IMPORTS_SUCCESS message. Every query shares includeArchived, which the view toggles.
 */
package com.lorlerel.manager.sections.imports.imports;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Import;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class ImportsPresenter extends BasePresenter<ImportsMvpView> {

	/**
	 * Message code for a ready list; API and network errors are sent with codes 0 and 1 and
	 * handled only by the base handler.
	 */
	private static final int GET_IMPORTS_SUCCESS = 100;

	private long channel_id;
	private long collection_id;

	private boolean includeArchived;

	public ImportsPresenter(long channel_id, long collection_id, ImportsMvpView view) {
		super(view);

		this.channel_id = channel_id;
		this.collection_id = collection_id;

		// Runs on the main looper, so swapData and stopRepeatingWork touch views on the UI thread;
		// super.handleMessage runs first for every message.
		handler = new BaseHandler(Looper.getMainLooper(), view) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == GET_IMPORTS_SUCCESS) {
					view.swapData((ArrayList<Import>) msg.obj);
					view.stopRepeatingWork();
				}
			}
		};

		view.showProgressIndicator();
		doFullLoad(false, channel_id, collection_id);
	}

	public boolean isIncludeArchived() {
		return includeArchived;
	}

	public void setIncludeArchived(boolean includeArchived) {
		this.includeArchived = includeArchived;
	}

	/**
	 * The id parameters shadow the fields of the same name, and the background tasks use the
	 * parameters.
	 */
	public void doFullLoad(boolean triggeredByPull, long channel_id, long collection_id) {
		view.startRepeatingWork();

		threadPoolExecutor.execute(() -> {

			try {

				// The cache is used only for a load that is not a pull and only when every nonzero
				// id has its hasCalled flag set; an id of 0 counts as satisfied. For example,
				// channel 5 with collection 0 and hasCalledImports5 set takes the cache path,
				// while a pull or an unset flag goes to the server.
				if (!triggeredByPull && (channel_id == 0 || Tools.getSharedPreferences().getBoolean("hasCalledImports" + channel_id, false)) && (collection_id == 0 || Tools.getSharedPreferences().getBoolean("hasCalledCollectionImports" + collection_id, false))) {
					// Answer immediately from the local cache
					DBHelper.getInstance().openDatabase();
					ArrayList<Import> importCache = Import.sortImportsByDate(DBHelper.getInstance().getImports(channel_id, collection_id, includeArchived));
					DBHelper.getInstance().closeDatabase();
					importCache = Import.addHeadersToImports(importCache);

					// Results are dropped when the worker was interrupted or the executor has been
					// shut down.
					if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
					handler.obtainMessage(GET_IMPORTS_SUCCESS, importCache).sendToTarget();

					// Then refresh the data from the server in the background
					threadPoolExecutor.execute(() -> {
						try {
							Response<ArrayList<Import>> res;

							// A nonzero channel id wins, and the collection endpoint is used only
							// when channel_id is 0.
							if (channel_id != 0) {
								res = APISingleton.getService().getImports(channel_id).execute();
							} else {
								res = APISingleton.getService().getCollectionImports(collection_id).execute();
							}

							if (!res.isSuccessful()) throw new APIException(res.errorBody());

							// Cache the server data locally
							ArrayList<Import> json = res.body();
							DBHelper.getInstance().openDatabase();
							// Every returned row is written before the re-read, so the view gets
							// the database query filtered by includeArchived, not the raw
							// response.
							for (Import row : json) {
								DBHelper.getInstance().updateImportTable(row);
							}
							ArrayList<Import> items = Import.sortImportsByDate(DBHelper.getInstance().getImports(channel_id, collection_id, includeArchived));
							DBHelper.getInstance().closeDatabase();
							items = Import.addHeadersToImports(items);

							if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
							handler.obtainMessage(GET_IMPORTS_SUCCESS, items).sendToTarget();
						} catch (APIException | IOException e) {
							e.printStackTrace();
						}
					});
				} else {
					Response<ArrayList<Import>> res;

					if (channel_id != 0) {
						res = APISingleton.getService().getImports(channel_id).execute();
					} else {
						res = APISingleton.getService().getCollectionImports(collection_id).execute();
					}

					if (!res.isSuccessful()) throw new APIException(res.errorBody());

					// Cache the server data locally
					ArrayList<Import> json = res.body();
					DBHelper.getInstance().openDatabase();
					for (Import row : json) {
						DBHelper.getInstance().updateImportTable(row);
					}
					ArrayList<Import> items = Import.sortImportsByDate(DBHelper.getInstance().getImports(channel_id, collection_id, includeArchived));
					DBHelper.getInstance().closeDatabase();
					items = Import.addHeadersToImports(items);

					// The flag is set only after a successful fetch and cache write, so a failed
					// first load keeps the next call on the server path.
					if (channel_id != 0) {
						Tools.getSharedPreferences().edit().putBoolean("hasCalledImports" + channel_id, true).apply();
					} else {
						Tools.getSharedPreferences().edit().putBoolean("hasCalledCollectionImports" + collection_id, true).apply();
					}

					if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
					handler.obtainMessage(GET_IMPORTS_SUCCESS, items).sendToTarget();
				}
			} catch (APIException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
				// Code 0 carries the API error message; code 1 reports an I/O failure and has no
				// payload.
				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
				handler.sendMessage(handler.obtainMessage(1));
				e.printStackTrace();
			}
		});
	}

	public void archiveImport(Import item) {
		view.showProgressIndicator();
		threadPoolExecutor.execute(() -> {
			try {
				JsonObject body = new JsonObject();
				// Archiving sends a partial edit with only the status field.
				body.addProperty("status", "archived");

				Response<Import> response = APISingleton.getService().editImport(item.getId(), body).execute();
				if (!response.isSuccessful()) throw new APIException(response.errorBody());
				Tools.saveImportEtag(response, item.getId());

				DBHelper.getInstance().openDatabase();
				// The Import returned by the server, not the local item, goes into the cache
				// before the list is queried again.
				DBHelper.getInstance().updateImportTable(response.body());


				ArrayList<Import> items = Import.sortImportsByDate(DBHelper.getInstance().getImports(channel_id, collection_id, includeArchived));
				DBHelper.getInstance().closeDatabase();
				items = Import.addHeadersToImports(items);

				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
				handler.obtainMessage(GET_IMPORTS_SUCCESS, items).sendToTarget();

			} catch (APIException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;
				handler.sendMessage(handler.obtainMessage(1));
				e.printStackTrace();
			}
		});
	}

	/**
	 * EventBus delivers this on the main thread, and it re-reads the whole list from the database
	 * instead of merging the posted item.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateImport(Import item) {
		threadPoolExecutor.execute(() -> {
			DBHelper.getInstance().openDatabase();
			ArrayList<Import> items = Import.sortImportsByDate(DBHelper.getInstance().getImports(channel_id, collection_id, includeArchived));
			DBHelper.getInstance().closeDatabase();
			items = Import.addHeadersToImports(items);

			handler.obtainMessage(GET_IMPORTS_SUCCESS, items).sendToTarget();
		});
	}

	@Override
	public void pulledToRefresh() {
		doFullLoad(true, channel_id, collection_id);
	}
}
