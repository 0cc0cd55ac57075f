/*
 * Drives the customer recommendation screen: on construction it shows progress and loads the
 * customer's wine types, and getRecommendation posts a constraints body to the recommendations
 * endpoint, then fetches the style and the wines named by the results. All network work runs on
 * threadPoolExecutor, and results return to the main thread as handler messages that the anonymous
 * BaseHandler turns into view calls. Each background task checks for interruption or executor
 * shutdown before posting, so a task that finishes after shutdown reaches no view. A pull to
 * refresh reloads wine types with refresh set to true.
 */
package com.lorlerel.manager.sections.customers.recs;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.Food;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.Recommendation;
import com.lorlerel.manager.models.RecsFilter;
import com.lorlerel.manager.models.Style;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.customers.preferences.PreferencesTools;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class GetRecsPresenter extends BasePresenter<GetRecsMvpView> {

  /**
   * Message codes for the handler below; the codes 0 and 1 posted on errors are not among them and
   * only pass through super.handleMessage.
   */
  private static final int GET_RECOMMENDATION_SUCCESS = 101;
  private static final int GET_WINE_TYPES_SUCCESS = 102;
  private static final int GET_WINE_TYPES_FAIL = 103;

  /**
   * Customer whose id goes both to the wine-type lookup and into the channel_customer_ids
   * constraint.
   */
  private Customer customer;

  public GetRecsPresenter(Customer customer, GetRecsMvpView view) {
    super(view);

    this.customer = customer;

    // Bound to the main looper so every view call happens on the UI thread; super.handleMessage
    // runs first for every message, including codes 0 and 1.
    handler = new BaseHandler(Looper.getMainLooper(), view) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == GET_RECOMMENDATION_SUCCESS) {
          Recommendation recommendation = (Recommendation) msg.obj;

          view.getRecSuccess(recommendation);
        } else if (msg.what == GET_WINE_TYPES_SUCCESS) {
          view.getTypesComplete(true);
          view.stopRepeatingWork();
        } else if (msg.what == GET_WINE_TYPES_FAIL) {
          view.getTypesComplete(false);
          view.stopRepeatingWork();
        }
      }
    };

    // The first load passes refresh false, while pulledToRefresh passes true.
    view.showProgressIndicator();
    getWineTypes(false);
  }

  /**
   * Starts repeating work on the view, then looks up wine types off the main thread for the
   * channel stored under selectedChannelId (0 when none is stored) and this customer. An empty
   * list counts as failure, so the view gets getTypesComplete(false) just as it does on an error.
   */
  public void getWineTypes(boolean refresh) {
    view.startRepeatingWork();

    threadPoolExecutor.execute(() -> {
      try {
        ArrayList<WineType> wineTypes = PreferencesTools.getInstance().getWineTypes(refresh,
            Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer);

        // Thread.interrupted also clears the interrupt flag; a cancelled or shut-down task posts
        // nothing, so the view gets no completion call.
        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;

        if (wineTypes.size() > 0) {
          handler.obtainMessage(GET_WINE_TYPES_SUCCESS).sendToTarget();
        } else {
          handler.obtainMessage(GET_WINE_TYPES_FAIL).sendToTarget();
        }
      } catch (APIException e) {
        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;

        // An API error posts code 0 with its message, then the failure code, in that order on the
        // same handler.
        handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
        handler.obtainMessage(GET_WINE_TYPES_FAIL).sendToTarget();
        e.printStackTrace();
      } catch (IOException | InterruptedException e) {
        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;

        // Network and interruption errors post code 1 without text, then the failure code.
        handler.sendMessage(handler.obtainMessage(1));
        handler.obtainMessage(GET_WINE_TYPES_FAIL).sendToTarget();
        e.printStackTrace();
      }
    });
  }

  /**
   * Builds a constraints array, requests recommendations, then makes up to two more blocking calls
   * on the same worker, one for the results' style and one for their wines. For customer 42, type
   * red and no filters the body is
   * {constraints:[{type:channel_customer_ids,values:[42]},{type:types,values:[red]},{type:single_style,values:true}]}.
   */
  public void getRecommendation(String wineType, ArrayList<RecsFilter> filters) {
    view.showProgressIndicator();

    threadPoolExecutor.execute(() -> {
      try {
        JsonObject body = new JsonObject();
        JsonArray constraints = new JsonArray();

        JsonArray tempJA = new JsonArray();
        tempJA.add(customer.getId());

        JsonObject tempJO = new JsonObject();
        tempJO.addProperty("type", "channel_customer_ids");
        tempJO.add("values", tempJA);

        constraints.add(tempJO);

        tempJO = new JsonObject();
        tempJO.addProperty("type", "types");

        tempJA = new JsonArray();
        tempJA.add(wineType);

        tempJO.add("values", tempJA);

        constraints.add(tempJO);

        tempJO = new JsonObject();
        tempJO.addProperty("type", "single_style");
        tempJO.addProperty("values", true);

        constraints.add(tempJO);

        // Each filter adds at most one constraint, chosen by a case-insensitive key, and filters
        // with other keys are skipped. The object must match the key: a Collection for
        // collection_ids, a list of PreferenceStyle for style_ids, a Food for food_ids, or the
        // cast fails.
        for (RecsFilter filter : filters) {
          if (filter.getKey().equalsIgnoreCase("collection_ids")) {
            Collection collection = (Collection) filter.getFilterObject();

            tempJA = new JsonArray();
            tempJA.add(collection.getId());

            tempJO = new JsonObject();
            tempJO.addProperty("type", "collection_ids");
            tempJO.add("values", tempJA);

            constraints.add(tempJO);
          }

          if (filter.getKey().equalsIgnoreCase("style_ids")) {
            ArrayList<PreferenceStyle> styles = (ArrayList<PreferenceStyle>) filter.getFilterObject();

            tempJA = new JsonArray();

            for (PreferenceStyle style : styles) {
              tempJA.add(style.getStyle().getId());
            }

            tempJO = new JsonObject();
            tempJO.addProperty("type", "style_ids");
            tempJO.add("values", tempJA);

            constraints.add(tempJO);
          }

          if (filter.getKey().equalsIgnoreCase("food_ids")) {
            Food food = (Food) filter.getFilterObject();

            tempJA = new JsonArray();
            tempJA.add(food.getId());

            tempJO = new JsonObject();
            tempJO.addProperty("type", "food_ids");
            tempJO.add("values", tempJA);

            constraints.add(tempJO);
          }

          // Price bounds send the filter's name as the value, so it goes out as a JSON string
          // rather than a number.
          if (filter.getKey().equalsIgnoreCase("price_min")) {
            tempJO = new JsonObject();
            tempJO.addProperty("type", "price_min");
            tempJO.addProperty("values", filter.getName());

            constraints.add(tempJO);
          }

          if (filter.getKey().equalsIgnoreCase("price_max")) {
            tempJO = new JsonObject();
            tempJO.addProperty("type", "price_max");
            tempJO.addProperty("values", filter.getName());

            constraints.add(tempJO);
          }
        }


        body.add("constraints", constraints);

        Response<JsonObject> response = APISingleton.getService().getRecs(body).execute();

        // A non-2xx response becomes an APIException built from the error body and ends the task
        // through the catch below.
        if (!response.isSuccessful()) {
          throw new APIException(response.errorBody());
        }

        JsonObject result = response.body();

        Recommendation recommendation = new Recommendation();
        // An explicit JSON null message leaves the recommendation's message unset.
        if (!(result.get("message") instanceof JsonNull)) {
          recommendation.setMessage(result.get("message").getAsString());
        }

        JsonArray resultsJA = result.getAsJsonArray("results");

        long styleId = 0;
        ArrayList<Long> vintageIds = new ArrayList<>();

        // Vintage ids keep the order of the results; styleId ends as the style_id of the last
        // result only, and stays 0 when there are no results.
        for (JsonElement resultJE : resultsJA) {
          vintageIds.add(resultJE.getAsJsonObject().get("vintage_id").getAsLong());
          styleId = resultJE.getAsJsonObject().get("style_id").getAsLong();
        }

        // With zero results the style lookup is skipped, but getWines is still called with an
        // empty id list.
        if (styleId != 0) {
          Response<Style> styleResponse = APISingleton.getService().getStyle(styleId).execute();

          if (!styleResponse.isSuccessful()) {
            throw new APIException(styleResponse.errorBody());
          }

          recommendation.setStyle(styleResponse.body());
        }

        Response<ArrayList<Wine>> winesResponse = APISingleton.getService().getWines(vintageIds).execute();

        if (!winesResponse.isSuccessful()) {
          throw new APIException(winesResponse.errorBody());
        }

        ArrayList<Wine> wines = new ArrayList<>();

        // Orders the returned wines by vintageIds: for ids [7, 3] and a response of [wine with
        // vintage 3, wine with vintage 7], the list becomes [vintage 7 wine, vintage 3 wine]. A
        // wine holding two of the ids is added once per id, and an id with no matching wine adds
        // nothing.
        for (int i = 0; i < vintageIds.size(); i ++) {
          for (Wine wine : winesResponse.body()) {
            if (wine.getVintageWithId(vintageIds.get(i)) != null) {
              wines.add(wine);
            }
          }
        }

        recommendation.setWines(wines);

        // The check comes after all three calls, so a task cancelled midway still completes its
        // network work before it drops the result.
        if (Thread.interrupted() || threadPoolExecutor.isShutdown()) return;

        handler.obtainMessage(GET_RECOMMENDATION_SUCCESS, recommendation).sendToTarget();
      } catch (APIException e) {
        // Unlike getWineTypes, a failure here posts only the error code, with no follow-up message
        // of this presenter's own.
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

  @Override
  public void pulledToRefresh() {
    // A refresh reloads only the wine types; a recommendation already shown is not requested
    // again.
    super.pulledToRefresh();
    getWineTypes(true);
  }

}
