/*
 * Loads one import and its rows for a screen, showing what is already in the local database first
 * and then refreshing it from the server. doFullLoad runs three steps in order on the thread pool.
 * showImportIfWeHaveIt posts the stored rows if a full load has finished before. getImportFromAPI
 * fetches the import and its collection, and stops early with AlreadyLoadedException when the
 * saved etag still matches. getItems downloads rows fifty at a time, up to five requests at once,
 * and stores them and their wines. The four row lists are static, so every instance and caller
 * sees the same lists; setImportRows rebuilds them from the database. Results reach the view
 * through a main-looper handler, and EventBus events trigger reloads.
 */
package com.lorlerel.manager.sections.imports.importrows;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.api.AlreadyLoadedException;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Import;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.models.UpdateWineResults;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class ImportRowsPresenter extends BasePresenter<ImportRowsMvpView> {

	/**
	 * Handler message codes; the error paths also send codes 0 and 1, which only BaseHandler's
	 * handleMessage sees.
	 */
	private static final int GET_IMPORT_FINISHED = 100;
	private static final int UPDATE_UI = 101;

	/**
	 * Replaced by the database read, by the API fetch and by updateImport, so it always holds the
	 * latest copy seen on any thread.
	 */
	public static Import importObject;
	public static Collection collection;
	/**
	 * Rows split by state, checked in the order archived, imported, confirmed, otherwise
	 * unconfirmed; getImportRows picks one list by ImportRowType.
	 */
	public static ArrayList<ImportRow> unconfirmed = new ArrayList<>();
	public static ArrayList<ImportRow> confirmed = new ArrayList<>();
	public static ArrayList<ImportRow> added = new ArrayList<>();
	public static ArrayList<ImportRow> ignored = new ArrayList<>();
	private long import_id;
	/**
	 * Holds five permits, so at most five page requests run at once; getItems waits until all five
	 * are returned.
	 */
	private Semaphore semaphore;
	/**
	 * Cleared by the first page that returns fewer than fifty rows.
	 */
	private boolean keepLoading;
	/**
	 * Set by any page task that fails, which stops the paging loop and makes getItems throw.
	 */
	private boolean error;

	public ImportRowsPresenter(long import_id, ImportRowsMvpView view) {
		super(view);

		// Empties the shared lists so rows left from an earlier import are not shown while this
		// one loads.
		clearData();

		this.import_id = import_id;

		semaphore = new Semaphore(5);

		handler = new BaseHandler(Looper.getMainLooper(), view) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Ends the repeating work that doFullLoad started and hands the finished import to
				// the view.
				if (msg.what == GET_IMPORT_FINISHED) {
					view.stopRepeatingWork();
					view.loadImportDone(importObject);
				} else if (msg.what == UPDATE_UI) {
					view.updateUI(importObject);
				}
			}
		};

		view.showProgressIndicator();
		doFullLoad(false);
	}

	public static void clearData() {
		unconfirmed.clear();
		confirmed.clear();
		added.clear();
		ignored.clear();
	}

	/**
	 * Every type other than the first three, including IGNORED, returns the ignored list.
	 */
	public static ArrayList<ImportRow> getImportRows(ImportRowType importRowType) {
		if (importRowType == ImportRowType.UNCONFIRMED) {
			return unconfirmed;
		} else if (importRowType == ImportRowType.CONFIRMED) {
			return confirmed;
		} else if (importRowType == ImportRowType.ADDED) {
			return added;
		} else {
			return ignored;
		}
	}

	/**
	 * Builds the union of group names across all four lists and the groups of the collection's
	 * first version. Duplicates collapse in the set, and the result follows HashSet order, so it
	 * is not sorted.
	 */
	public static ArrayList<String> getGroupOptions() {
		Set<String> groupSet = new HashSet<>();
		for (ImportRow row : unconfirmed) {
			groupSet.add(row.getGroupAssignment());
		}

		for (ImportRow row : confirmed) {
			groupSet.add(row.getGroupAssignment());
		}

		for (ImportRow row : added) {
			groupSet.add(row.getGroupAssignment());
		}

		for (ImportRow row : ignored) {
			groupSet.add(row.getGroupAssignment());
		}

		// An import without a collection has no collection groups to offer
		if (collection != null) {
			for (Collection.Version.Group group : collection.getFirstVersion().getGroups()) {
				groupSet.add(group.getName());
			}
		}

		// An empty group name is dropped so it is never offered as an option.
		groupSet.remove("");

		return new ArrayList<>(groupSet);
	}

	/**
	 * ignoreEtags is true only from pull-to-refresh; it skips the cached display and the etag
	 * shortcut, forcing a full download.
	 */
	public void doFullLoad(boolean ignoreEtags) {
		view.startRepeatingWork();

		threadPoolExecutor.execute(() -> {

			try {
				boolean hasAlreadyLoadedImportFile;

				hasAlreadyLoadedImportFile = showImportIfWeHaveIt(ignoreEtags);

				// Each step is followed by a check so a cancelled or shut-down load posts nothing
				// to the view.
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}

				getImportFromAPI(ignoreEtags);

				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}

				// Lists grow page by page only on a first load with nothing shown yet. Example:
				// first visit gives !false && !true, which is true. A refresh gives !false &&
				// !false... wait, a refresh has ignoreEtags true, giving !false && !true, which is
				// false. Otherwise the rows go only to the database and are rebuilt once at the
				// end of getItems.
				getItems(!hasAlreadyLoadedImportFile && !ignoreEtags);

				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}

				// Written only after every page succeeded, because getItems throws on any failure;
				// it enables the cached path and the etag check next time.
				Tools.getSharedPreferences().edit().putBoolean("hasLoadedImport" + import_id, true).commit();

				handler.obtainMessage(GET_IMPORT_FINISHED).sendToTarget();
			} catch (APIException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}

				// Code 0 carries the server's error message; code 1 below marks a network failure
				// or an interruption.
				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));

				e.printStackTrace();
			} catch (IOException | InterruptedException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}

				handler.sendMessage(handler.obtainMessage(1));

				e.printStackTrace();
			} catch (AlreadyLoadedException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}

				handler.obtainMessage(GET_IMPORT_FINISHED).sendToTarget();
			}
		});
	}

	/**
	 * Returns true only when the stored rows were loaded into the lists and a UI update was
	 * posted; an interruption at that point returns false.
	 */
	public boolean showImportIfWeHaveIt(boolean ignoreEtags) {
		DBHelper.getInstance().openDatabase();
		importObject = DBHelper.getInstance().getImport(import_id);
		// An import this device has not listed yet (a pushed one) is not in the local database;
		// getImportFromAPI fetches it and its collection.
		if (importObject != null) {
			collection = DBHelper.getInstance().getCollection(importObject.getCollection_id());
		}
		DBHelper.getInstance().closeDatabase();

		if (Tools.getSharedPreferences().getBoolean("hasLoadedImport" + import_id, false) && !ignoreEtags) {
			setImportRows();
			if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
				return false;
			}
			handler.obtainMessage(UPDATE_UI).sendToTarget();
			return true;
		}
		return false;
	}

	public void getImportFromAPI(boolean ignoreEtags) throws APIException, IOException, AlreadyLoadedException {
		Response<?> serverResponse;

		serverResponse = APISingleton.getService().getImport(import_id).execute();

		if (!serverResponse.isSuccessful()) {
			throw new APIException(serverResponse.errorBody());
		}

		// equalsIgnoreCase returns false for a null header, so a response with no etag never takes
		// this shortcut.
		if (Tools.getSharedPreferences().getBoolean("hasLoadedImport" + import_id, false) &&
		Tools.getSharedPreferences().getString("import_etag_" + import_id, "").equalsIgnoreCase(serverResponse.headers().get("import_etag")) &&
		!ignoreEtags) {
			throw new AlreadyLoadedException();
		}

		Tools.saveImportEtag(serverResponse, import_id);

		importObject = (Import) serverResponse.body();

		DBHelper.getInstance().openDatabase();
		DBHelper.getInstance().updateImportTable(importObject);
		DBHelper.getInstance().closeDatabase();

		DBHelper.getInstance().openDatabase();
		collection = DBHelper.getInstance().getCollection(importObject.getCollection_id());
		DBHelper.getInstance().closeDatabase();

		// A collection is fetched only when it is not stored locally and its id is nonzero; with
		// id 0 the collection stays null, which getGroupOptions allows.
		if (collection == null && importObject.getCollection_id() != 0) {
			serverResponse = APISingleton.getService().getCollection(importObject.getCollection_id()).execute();

			if (!serverResponse.isSuccessful()) {
				throw new APIException(serverResponse.errorBody());
			}

			collection = (Collection) serverResponse.body();
			DBHelper.getInstance().openDatabase();
			DBHelper.getInstance().updateCollectionTable(collection);
			DBHelper.getInstance().closeDatabase();
		}

		EventBus.getDefault().post(importObject);
	}

	public void getItems(boolean shouldMakeLists) throws InterruptedException, IOException {
		keepLoading = true;
		error = false;

		// i starts at -50 so the first += 50 yields offset 0, then 50, 100 and so on. acquire
		// blocks while five pages are in flight.
		for (int i = -50; keepLoading && !error; ) {
			semaphore.acquire();
			i += 50;

			if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
				return;
			}

			final int offset = i;

			threadPoolExecutor.execute(() -> {
				try {
					Response<ArrayList<ImportRow>> serverResponse = APISingleton.getService().getImportRows(import_id, 50, offset).execute();

					if (!serverResponse.isSuccessful()) {
						throw new APIException(serverResponse.errorBody());
					}

					Tools.saveImportEtag(serverResponse, import_id);

					ArrayList<ImportRow> importRowsList = serverResponse.body();

					// A short page is treated as the last one. Example: for 120 rows, offsets 0
					// and 50 return fifty each, and offset 100 returns twenty, which clears
					// keepLoading.
					if (importRowsList.size() == 0 || importRowsList.size() != 50) {
						keepLoading = false;
					}

					ArrayList<Long> wineIds = new ArrayList<>();
					ArrayList<ImportRow> unconfirmedRows = new ArrayList<>();
					ArrayList<ImportRow> confirmedRows = new ArrayList<>();
					ArrayList<ImportRow> addedRows = new ArrayList<>();
					ArrayList<ImportRow> ignoredRows = new ArrayList<>();

					DBHelper.getInstance().openDatabase();
					for (ImportRow row : importRowsList) {

						if (row.isArchived()) {
							ignoredRows.add(row);
						} else if (row.isImported()) {
							addedRows.add(row);
						} else if (row.isConfirmed()) {
							confirmedRows.add(row);
						} else {
							unconfirmedRows.add(row);
						}
						// Each row is written to the database whether or not lists are built here,
						// so setImportRows can rebuild from it later.
						DBHelper.getInstance().updateImportRowTable(importObject, row);

						// A wine id of 0 is skipped; the remaining ids on this page are fetched in
						// a single batch request.
						if (row.getWine_id() != 0) {
							wineIds.add(row.getWine_id());
						}
					}
					DBHelper.getInstance().closeDatabase();

					if (wineIds.size() > 0) {
						Response<ArrayList<Wine>> winesResponse = APISingleton.getService().getWinesByWineIds(wineIds).execute();
						if (!winesResponse.isSuccessful()) {
							throw new APIException(winesResponse.errorBody());
						}

						ArrayList<Wine> returnedWines = winesResponse.body();

						DBHelper.getInstance().openDatabase();
						for (Wine wine : returnedWines) {
							DBHelper.getInstance().updateWineTable(wine);
						}
						DBHelper.getInstance().closeDatabase();
					}

					if (!shouldMakeLists) {
						return;
					}

					// Several page tasks append to the same static lists at once, so the appends
					// are serialized on the class.
					synchronized (ImportRowsPresenter.class) {
						unconfirmed.addAll(unconfirmedRows);
						confirmed.addAll(confirmedRows);
						added.addAll(addedRows);
						ignored.addAll(ignoredRows);
					}

					if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
						return;
					}
					handler.obtainMessage(UPDATE_UI).sendToTarget();

				} catch (APIException | IOException e) {
					error = true;
				} finally {
					semaphore.release();
				}
			});
		}

		// All five permits being back means every submitted page task has reached its finally
		// block.
		while (semaphore.availablePermits() != 5) {
			Thread.sleep(100);
		}

		// Any failed page becomes an IOException, so doFullLoad reports the error with code 1 and
		// does not set the loaded flag.
		if (error) {
			throw new IOException();
		}

		// Replaces the pages that were appended in arrival order with sorted lists read from the
		// database.
		setImportRows();
	}

	/**
	 * Assigns new list objects instead of clearing the old ones, so a caller still holding a list
	 * from getImportRows keeps the earlier object.
	 */
	public void setImportRows() {
		DBHelper.getInstance().openDatabase();
		unconfirmed = ImportRow.sortImportRows(DBHelper.getInstance().getImportRows(import_id, ImportRowType.UNCONFIRMED));
		confirmed = ImportRow.sortImportRows(DBHelper.getInstance().getImportRows(import_id, ImportRowType.CONFIRMED));
		added = ImportRow.sortImportRows(DBHelper.getInstance().getImportRows(import_id, ImportRowType.ADDED));
		ignored = ImportRow.sortImportRows(DBHelper.getInstance().getImportRows(import_id, ImportRowType.IGNORED));
		DBHelper.getInstance().closeDatabase();
	}

	@Override
	public void pulledToRefresh() {
		doFullLoad(true);
	}

	/**
	 * Any posted ImportRow, including the one from addToCollection, reloads the lists off the main
	 * thread and then posts UpdateWineResults, which refreshes the view on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateImportRow(ImportRow importRow) {
		// Reload the lists from the database off the main thread, then refresh the view
		threadPoolExecutor.execute(() -> {
			setImportRows();
			EventBus.getDefault().post(new UpdateWineResults());
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateWineResults(UpdateWineResults updateWineResults) {
		view.notifyDataSetChanged();
	}

	/**
	 * Saves the replace_collection choice on the import, publishes it, then marks the confirmed
	 * rows as imported in the local database.
	 */
	public void addToCollection(boolean replaceCollection) {
		view.showProgressIndicator();

		threadPoolExecutor.execute(() -> {
			try {
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("replace_collection", replaceCollection);
				updateImport(jsonObject);

				Response<ResponseBody> serverResponse = APISingleton.getService().publishImport(importObject.getId()).execute();
				if (!serverResponse.isSuccessful()) {
					throw new APIException(serverResponse.errorBody());
				}

				DBHelper.getInstance().openDatabase();
				for (ImportRow row : confirmed) {
					row.setTagId(-1L);
					row.setImported(true);
					DBHelper.getInstance().updateImportRowTable(importObject, row);
				}
				DBHelper.getInstance().closeDatabase();
				// Wakes updateImportRow, which reloads the lists from the database so the view
				// reflects the newly imported rows.
				EventBus.getDefault().post(new ImportRow(-1L));

				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}

				handler.obtainMessage(GET_IMPORT_FINISHED).sendToTarget();
			} catch (APIException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}

				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));

				e.printStackTrace();
			} catch (IOException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}

				handler.sendMessage(handler.obtainMessage(1));

				e.printStackTrace();
			}
		});
	}

	/**
	 * Sends a partial edit of the import. On success it saves the etag, replaces importObject with
	 * the server's copy and stores it; on failure it throws before any local state changes.
	 */
	public void updateImport(JsonObject jsonObject) throws APIException, IOException {
		Response<Import> serverResponse = APISingleton.getService().editImport(importObject.getId(), jsonObject).execute();
		if (!serverResponse.isSuccessful()) {
			throw new APIException(serverResponse.errorBody());
		}

		Tools.saveImportEtag(serverResponse, importObject.getId());
		importObject = serverResponse.body();
		DBHelper.getInstance().openDatabase();
		DBHelper.getInstance().updateImportTable(importObject);
		DBHelper.getInstance().closeDatabase();
	}
}
