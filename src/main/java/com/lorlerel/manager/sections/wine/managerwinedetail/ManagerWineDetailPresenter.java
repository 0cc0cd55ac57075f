/*
 * Edits one wine entry of the collection held statically in ManagerCollectionDetailsPresenter:
 * deleting its ordering, or changing its vintage, badge, parameters or ordering. Each edit method
 * shows progress on the calling thread, then runs a blocking Retrofit call on threadPoolExecutor
 * and writes the result to the local database through DBHelper. It finishes with updateWine, or
 * for delete with a DELETE_SUCCESS message. Messages reach the view through a handler on the main
 * looper, and refreshed wines travel over the default EventBus back to the subscriber method at
 * the end. The static collection must be loaded before any method here runs.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.EditOrderingDone;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsPresenter;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class ManagerWineDetailPresenter extends BasePresenter<ManagerWineDetailMvpView> {


	/**
	 * Message codes sent to the handler. They are kept apart from the 0 and 1 the error paths
	 * send.
	 */
	private static final int DELETE_SUCCESS = 100;
	private static final int UPDATE_WINE_SUCCESS = 101;
	/**
	 * Replaced by updateWine on a worker thread and by the EventBus subscriber on the main thread.
	 */
	private Wine wine;

	public ManagerWineDetailPresenter(Wine wine, ManagerWineDetailMvpView view) {
		super(view);
		this.wine = wine;
		// Built on the main looper, so the view callbacks run on the UI thread whichever worker
		// sends the message.
		this.handler = new BaseHandler(Looper.getMainLooper(), view) {
			@Override
      public void handleMessage(Message msg) {
        // BaseHandler's handling runs for every code. This switch only adds finish for
        // DELETE_SUCCESS; every other code goes only through the super call.
        super.handleMessage(msg);
        switch (msg.what) {
          case DELETE_SUCCESS:
            view.finish();
            break;
          default:
        }
      }
    };
	}

  public void deleteWine() {
  	view.showProgressIndicator();
    // The ids are read on the calling thread before the task is queued. A missing group or
    // ordering therefore throws here rather than on the worker.
    long collectionId = ManagerCollectionDetailsPresenter.collection.getId();
    long versionId = ManagerCollectionDetailsPresenter.collection.getFirstVersion().getId();
    long groupId = wine.getGroup().getId();
    long orderingId = wine.getWineGroup().getOrdering().getId();
    threadPoolExecutor.execute(() -> {
      try {
        Response<ResponseBody> response = APISingleton.getService().deleteOrdering(collectionId, versionId, groupId, orderingId).execute();

        // Thread.interrupted also clears the interrupt flag. This check drops the result once the
        // task is interrupted or the executor is shut down, so no message is sent after that.
        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
          return;
        } else if (!response.isSuccessful()) {
          // The error body is wrapped, and the catch below turns it into a what-0 message carrying
          // the exception text.
          throw new APIException(response.errorBody());
        }

        // The collection etag is saved only after a successful response.
        Tools.saveCollectionEtag(response, collectionId);

        // Each DBHelper operation is bracketed by openDatabase and closeDatabase.
        DBHelper.getInstance().openDatabase();

        DBHelper.getInstance().deleteOrdering(orderingId);

        DBHelper.getInstance().closeDatabase();

				// The event is posted on this worker thread before DELETE_SUCCESS is queued, so
				// subscribers hear of the removal before the view finishes.
				EditOrderingDone eventOrdering = new EditOrderingDone(wine.getWineGroup().getOrdering(), true);
				EventBus.getDefault().post(eventOrdering);

        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
          return;
        } else {
					handler.obtainMessage(DELETE_SUCCESS).sendToTarget();
        }
      } catch (APIException e) {
        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
          return;
        }
        // Error codes: 0 carries the API message as obj, while 1, used for IOException, carries
        // none.
        handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
        e.printStackTrace();
      } catch (IOException e) {
        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
        } else {
          handler.sendMessage(handler.obtainMessage(1));
          e.printStackTrace();
        }
        return;
      }
    });
  }

	public void changeVintage(String txt) {
		view.showProgressIndicator();
		long collectionId = ManagerCollectionDetailsPresenter.collection.getId();
		// tagId is captured now, while the tag object itself is changed later on the worker.
		long tagId = wine.getCollectionTag().getId();
		long wineId = wine.getId();
		JsonObject vintageJson = new JsonObject();
		int year = Tools.getVintageIntFromString(txt);
		vintageJson.addProperty("year", year);
		vintageJson.addProperty("collection_id", collectionId);
		threadPoolExecutor.execute(() -> {
			try {
				// Two dependent calls: the vintage is created first because the tag edit needs its
				// new id. If editTag then fails, the new vintage stays stored on the server and
				// locally, and the in-memory tag already holds its id.
				Response<Vintage> response = APISingleton.getService().createVintage(wineId, vintageJson).execute();
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				} else if (!response.isSuccessful()) {
					throw new APIException(response.errorBody());
				}
				DBHelper.getInstance().openDatabase();
				DBHelper.getInstance().updateVintageTable(wineId, response.body());
				DBHelper.getInstance().closeDatabase();

				Vintage body = response.body();

				Tag tag = wine.getCollectionTag();
				// This changes the tag object owned by wine in place before the server accepts it.
				tag.setVintageId(body.getId());

				Response<Tag> tagResponse = APISingleton.getService().editTag(collectionId, tagId, tag).execute();
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				} else if (!tagResponse.isSuccessful()) {
					throw new APIException(tagResponse.errorBody());
				}
				Tools.saveCollectionEtag(tagResponse, collectionId);
				DBHelper.getInstance().openDatabase();

				DBHelper.getInstance().updateTagTable(tagResponse.body());

				DBHelper.getInstance().closeDatabase();
				updateWine();

			} catch (APIException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}
				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
				} else {
					handler.sendMessage(handler.obtainMessage(1));
					e.printStackTrace();
				}
				return;
			}
		});
	}

	public void changeBadge(String txt) {
		view.showProgressIndicator();
		long collectionId = ManagerCollectionDetailsPresenter.collection.getId();
		long tagId = wine.getCollectionTag().getId();
		JsonObject badgeJson = new JsonObject();
		badgeJson.addProperty("badge", txt);
		threadPoolExecutor.execute(() -> {
			try {
				// Only the badge property is sent, as a JsonObject, whereas changeVintage sends
				// the whole Tag.
				Response<Tag> response = APISingleton.getService().editTag(collectionId, tagId, badgeJson).execute();
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				} else if (!response.isSuccessful()) {
					throw new APIException(response.errorBody());
				}
				Tools.saveCollectionEtag(response, collectionId);
				DBHelper.getInstance().openDatabase();

				DBHelper.getInstance().updateTagTable(response.body());

				DBHelper.getInstance().closeDatabase();
				updateWine();

			} catch (APIException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}
				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
				} else {
					handler.sendMessage(handler.obtainMessage(1));
					e.printStackTrace();
				}
				return;
			}
		});
	}

	public void editDetails(JsonArray jsonArray) {
		view.showProgressIndicator();
		long collectionId = ManagerCollectionDetailsPresenter.collection.getId();
		long tagId = wine.getCollectionTag().getId();
		threadPoolExecutor.execute(() -> {
			try {
				Response<ArrayList<Tag.Parameter>> response = APISingleton.getService().addParameters(collectionId, tagId, jsonArray).execute();
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				} else if (!response.isSuccessful()) {
					throw new APIException(response.errorBody());
				}
				// The parameter list returned by the server replaces the tag's list, then the
				// whole tag is written to the database.
				wine.getCollectionTag().setParameters(response.body());
				DBHelper.getInstance().openDatabase();

				DBHelper.getInstance().updateTagTable(wine.getCollectionTag());

				DBHelper.getInstance().closeDatabase();

				updateWine();
			} catch (APIException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}
				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
				} else {
					handler.sendMessage(handler.obtainMessage(1));
					e.printStackTrace();
				}
				return;
			}
		});
	}

	public void editOrderings(long versionId, long groupId, long orderingId, JsonObject jsonObject) {
		view.showProgressIndicator();
		long collectionId = ManagerCollectionDetailsPresenter.collection.getId();
		threadPoolExecutor.execute(() -> {
			try {
				Response<Collection.Version.Group.Ordering> response = APISingleton.getService().editOrderings(collectionId,
						versionId, groupId, orderingId, jsonObject).execute();
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				} else if (!response.isSuccessful()) {
					throw new APIException(response.errorBody());
				}
				Tools.saveCollectionEtag(response, collectionId);
				// jsonObject must contain a numeric "group_id". Gson's get returns null for a
				// missing key, and the resulting NullPointerException is not caught here.
				final long newGroupId = jsonObject.get("group_id").getAsLong();
				final Collection.Version.Group.Ordering orderingBody = response.body();
				// The ordering is stored under the destination group, for example group 7 when
				// group_id is 7. If no group matches, the database is left untouched but
				// updateWine still runs.
				for (Collection.Version.Group group : ManagerCollectionDetailsPresenter.collection.getFirstVersion().getGroups()) {
					if (group.getId() == newGroupId) {
						DBHelper.getInstance().openDatabase();
						DBHelper.getInstance().updateOrderingTable(group.getId(), orderingBody);
						DBHelper.getInstance().closeDatabase();
						break; //found group, no point in continuing
					}
				}
				updateWine();
			} catch (APIException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
					return;
				}
				handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
				} else {
					handler.sendMessage(handler.obtainMessage(1));
					e.printStackTrace();
				}
				return;
			}
		});
	}

	/**
	 * Called from the worker tasks above. It reloads the wine by its ordering id from the static
	 * wineResults and posts it on EventBus, where the subscriber below refreshes the view, then
	 * queues UPDATE_WINE_SUCCESS unless the task was interrupted or the executor shut down.
	 */
	public void updateWine() {
		Tools.postUpdateToCollection(ManagerCollectionDetailsPresenter.collection.getId());
		wine = ManagerCollectionDetailsPresenter.wineResults.getWine(wine.getOrdering().getId());
		EventBus.getDefault().post(wine);

		if (Thread.interrupted() || threadPoolExecutor.isShutdown()) {
			return;
		}
		handler.obtainMessage(UPDATE_WINE_SUCCESS).sendToTarget();
	}

	/**
	 * EventBus delivers here on the main thread, and only while this presenter is registered.
	 * Wines for other orderings are ignored: an event for ordering 42 while this presenter holds
	 * ordering 42 replaces the field and calls wineUpdated.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateWine(Wine wine) {
		if (this.wine.getOrdering().getId() == wine.getOrdering().getId()) {
			this.wine = wine;
			view.wineUpdated(this.wine);
		}
	}

}
