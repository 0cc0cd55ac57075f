/*
 * Holds the party lists for the selected channel in a lazily created singleton and keeps them in
 * step with the API and the local database. Network loads write to the database, and getParties
 * and setActiveParty then rebuild the active, scheduled and archived lists from it, sorted and
 * with headers. Two semaphores gate the work: one permit for whole-party operations and three for
 * parallel customer tag page requests. isWorking reads their free permits. Setting the active
 * party refreshes it from the API, loads each customer's tags, reloads the lists and posts the
 * party on the EventBus.
 */
package com.lorlerel.manager.sections.multirate;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class PartyTools {

  private static PartyTools partyTools;
  private ArrayList<Party> active;
  private ArrayList<Party> scheduled;
  private ArrayList<Party> archived;
  private Party activeParty;
  private boolean keepLoading;
  private boolean error;
  private Semaphore partyToolsSemaphore = new Semaphore(1);
  private Semaphore customerTagsSemaphore = new Semaphore(3);

  public static PartyTools getInstance() {
    if (partyTools == null) partyTools = new PartyTools();
    return partyTools;
  }

  /**
   * Also drops the singleton reference, so the next getInstance builds a fresh instance with null
   * lists and full semaphores.
   */
  public void clearData() {
    active = null;
    scheduled = null;
    archived = null;
    activeParty = null;
    partyTools = null;
  }

  public boolean isWorking() {
    // Reports true while any permit is held; for example, 1 party permit and 2 tag permits free
    // means a tag page request is still running.
    return partyToolsSemaphore.availablePermits() != 1
        || customerTagsSemaphore.availablePermits() != 3;
  }

  public ArrayList<Party> getActive() {
    return active;
  }

  public ArrayList<Party> getScheduled() {
    return scheduled;
  }

  public ArrayList<Party> getArchived() {
    return archived;
  }

  public Party getActiveParty() {
    return activeParty;
  }

  public void setActiveParty(Party activeParty)
      throws IOException, NullPointerException, InterruptedException, APIException {

    // The permit is taken before the field is set, so getPartiesFromAPI, which needs the same
    // permit, cannot run in between.
    partyToolsSemaphore.acquire();
    this.activeParty = activeParty;
    try {
      // get party from server
      refreshPartyFromAPI(this.activeParty);

      // get all customer tags
      for (Customer c : this.activeParty.getCustomers()) {
        // refreshPartyFromAPI has already replaced activeParty with the stored copy, so tags go
        // onto that object's customers. Each call blocks until its pages finish and throws
        // IOException if any page failed.
        getCustomerTags(c);
      }

      getInstance().getPartiesFromDB();

      // Posted only after the lists are rebuilt, so subscribers such as the presenter get the
      // refreshed party object.
      EventBus.getDefault().post(this.activeParty);

    } catch (IOException e) {
      throw e;
    } finally {
      partyToolsSemaphore.release();
    }
  }

  /**
   * Pages through a customer's tags 25 at a time and starts a thread per page whenever a tag
   * permit is free, so at most three requests overlap. Offsets go 0, 25, 50 and so on. An empty or
   * short page clears keepLoading, and any API or I/O failure sets error; both flags are instance
   * fields reset at the start of each call.
   */
  public void getCustomerTags(Customer customer) throws InterruptedException, IOException {
    keepLoading = true;
    error = false;

    int step = 25;
    // Starts at -25 so the first increment gives offset 0.
    int itemOffset = -step;

    // pages are loaded in parallel, at most three requests at a time
    while (keepLoading && !error) {
      customerTagsSemaphore.acquire();

      itemOffset += step;
      final int newOffset = itemOffset;

      Thread thread =
          new Thread() {
            @Override
            public void run() {
              try {
                Response<ArrayList<Tag>> response =
                    APISingleton.getService()
                        .getCustomerPurchases(
                            Tools.getSharedPreferences().getLong("selectedChannelId", 0),
                            customer.getId(),
                            newOffset,
                            step)
                        .execute();

                if (!response.isSuccessful()) {
                  throw new APIException(response.errorBody());
                }

                ArrayList<Tag> tags = response.body();

                // An empty page returns before the database is opened. A short page, such as 10 of
                // 25, is still stored but ends the paging.
                if (tags.size() == 0) {
                  keepLoading = false;
                  return;
                } else if (tags.size() != step) {
                  keepLoading = false;
                }

                DBHelper.getInstance().openDatabase();
                ArrayList<Long> tagsFromApi = new ArrayList<>();

                for (Tag t : tags) {
                  customer.addToRatings(t);
                  DBHelper.getInstance().updateTagTable(customer.getId(), null, t);
                  tagsFromApi.add(t.getVintageId());
                }
                DBHelper.getInstance().closeDatabase();

              } catch (APIException | IOException e) {
                error = true;
              } finally {
                // Released in finally so the wait loop below and isWorking see the request as
                // finished even when it failed.
                customerTagsSemaphore.release();
              }
            }
          };
      thread.start();
    }

    // wait for all running requests to finish
    while (customerTagsSemaphore.availablePermits() != 3) Thread.sleep(100);

    // A failed page surfaces to the caller as an IOException with no message.
    if (error) throw new IOException();
  }

  /**
   * Reads all three lists for the selected channel in one open database session. The getParties
   * calls differ only in their flag pairs: (true, false) for active, (false, false) for scheduled
   * and (false, true) for archived. Archived is the only list sorted with false.
   */
  public void getPartiesFromDB() {
    DBHelper.getInstance().openDatabase();
    active =
        Party.addHeadersToPartys(
            Party.sortParties(
                DBHelper.getInstance()
                    .getParties(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0),
                        true,
                        false),
                true));

    scheduled =
        Party.addHeadersToPartys(
            Party.sortParties(
                DBHelper.getInstance()
                    .getParties(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0),
                        false,
                        false),
                true));

    archived =
        Party.addHeadersToPartys(
            Party.sortParties(
                DBHelper.getInstance()
                    .getParties(
                        Tools.getSharedPreferences().getLong("selectedChannelId", 0),
                        false,
                        true),
                false));

    DBHelper.getInstance().closeDatabase();
  }

  public void getParties(boolean forceRefresh)
      throws APIException, IOException, InterruptedException, NullPointerException {

    // The flag key joins hasCalledParties with the channel id, giving for example
    // hasCalledParties42, so each channel calls the API only once until a forced refresh.
    if (forceRefresh
        || !Tools.getSharedPreferences().getBoolean("hasCalledParties" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), false)) {
      getPartiesFromAPI();
    }

    // Runs whether or not the API was called, so cached loads still fill the lists.
    getPartiesFromDB();
  }

  public void getPartiesFromAPI()
      throws APIException, IOException, NullPointerException, InterruptedException {
    partyToolsSemaphore.acquire();
    try {
      Response<ArrayList<Party>> response =
          APISingleton.getService()
              .getParties(Tools.getSharedPreferences().getLong("selectedChannelId", 0))
              .execute();

      if (!response.isSuccessful()) {
        throw new APIException(response.errorBody());
      }

      // Stored with commit as soon as the response succeeds, before the local table is replaced.
      Tools.getSharedPreferences().edit().putBoolean("hasCalledParties" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), true).commit();

      ArrayList<Party> partiesFromApi = response.body();

      DBHelper.getInstance().openDatabase();
      // Deletes the channel's stored parties, then reinserts each party from the response, so
      // parties missing from the response no longer appear locally.
      DBHelper.getInstance().deleteParties(Tools.getSharedPreferences().getLong("selectedChannelId", 0));
      for (Party party : partiesFromApi) {
        DBHelper.getInstance().updatePartiesTable(party);
      }
      DBHelper.getInstance().closeDatabase();

    } catch (APIException | IOException exception) {
      throw exception;
    } finally {
      partyToolsSemaphore.release();
    }
  }

  /**
   * Replaces activeParty with the server copy, stores it, then rereads it from the database, so
   * activeParty ends up in its stored form. It takes no permit itself; setActiveParty calls it
   * while holding one.
   */
  public void refreshPartyFromAPI(Party party)
      throws APIException, IOException, NullPointerException, InterruptedException {
    try {
      Response<Party> response =
          APISingleton.getService()
              .getParty(Tools.getSharedPreferences().getLong("selectedChannelId", 0), party.getId())
              .execute();

      if (!response.isSuccessful()) {
        throw new APIException(response.errorBody());
      }

      activeParty = response.body();

      DBHelper.getInstance().openDatabase();
      DBHelper.getInstance().updatePartiesTable(activeParty);
      activeParty = DBHelper.getInstance().getParty(activeParty.getId());
      DBHelper.getInstance().closeDatabase();

    } catch (APIException | IOException exception) {
      throw exception;
    }
  }
}
