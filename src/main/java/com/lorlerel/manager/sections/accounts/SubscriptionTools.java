/*
 * Keeps the selected account and channel, their permission levels and subscription features in
 * shared preferences, refreshing them from the API. selectChannel calls selectAccount, which
 * stores the account fields, then fetches account permissions and subscriptions; channel
 * permissions follow and start from the account values. A one-permit semaphore serializes the
 * three network refreshes across threads, and each refresh releases it in finally. After an update
 * the current user is posted on the default EventBus so listeners can re-read preferences.
 */
package com.lorlerel.manager.sections.accounts;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.Account;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Permission;
import com.lorlerel.manager.models.Subscription;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class SubscriptionTools {

    private static SubscriptionTools subscriptionTools;

    /**
     * One permit, so at most one permission or subscription request runs at a time through this
     * instance.
     */
    private Semaphore subscriptionToolsSemaphore = new Semaphore(1);

    public static SubscriptionTools getInstance(){
        if (subscriptionTools == null){
            subscriptionTools = new SubscriptionTools();
        }

        return subscriptionTools;
    }

    /**
     * Releases a permit and drops the shared instance, so the next getInstance builds a new one
     * with its own semaphore; threads still holding the old instance keep using it.
     */
    public void clearData(){
        subscriptionToolsSemaphore.release();
        subscriptionTools = null;
    }

    /**
     * Blocks on network requests through selectAccount and getChannelPermissionsFromAPI, so it
     * belongs on a worker thread.
     */
    public void selectChannel(Channel channel) throws APIException, InterruptedException, IOException {

        selectAccount(channel.getAccount_id(),channel.getAccount());

        Tools.getSharedPreferences().edit().putLong("selectedChannelId",channel.getId())
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedChannelImage",channel.getImage())
                .commit();

        // Each pass overwrites the same key, so only the last collection's id is kept. With no
        // collections the previous id remains, while the count below becomes 0.
        for (Collection collection: channel.getCollections()) {
            Tools.getSharedPreferences().edit().putLong("selectedChannelCollectionId",collection.getId())
                    .commit();
        }

        Tools.getSharedPreferences().edit().putInt("selectedChannelCollectionCount",channel.getCollections().size())
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedChannelName",channel.getName())
                .commit();

        // Runs after selectAccount because the channel flags are seeded from the account flags it
        // just stored.
        getChannelPermissionsFromAPI();

        EventBus.getDefault().post(Tools.getUser());

    }


    public void getAccountPermissionsFromAPI(
                                             ) throws InterruptedException, IOException, APIException {

        // acquire can throw InterruptedException before the try; in that case no permit is held
        // and none is released.
        subscriptionToolsSemaphore.acquire();

        try {

            // All three flags are first set from the user's isAdmin value, so they stand if the
            // request fails; for example, an admin user keeps true for all three.
            Tools.getSharedPreferences().edit()
                    .putBoolean("selectedAccountAdmin",Tools.getSharedPreferences().getBoolean("isAdmin",false))
                    .commit();

            Tools.getSharedPreferences().edit()
                    .putBoolean("selectedAccountEditor",Tools.getSharedPreferences().getBoolean("isAdmin",false))
                    .commit();

            Tools.getSharedPreferences().edit()
                    .putBoolean("selectedAccountViewer",Tools.getSharedPreferences().getBoolean("isAdmin",false))
                    .commit();

            // selectedAccountId defaults to 0 when no account was ever stored.
            Response<Permission> permissionResponse = APISingleton.getService()
                    .myAccountPermissions(
                            Tools.getSharedPreferences().getLong("selectedAccountId", 0L)

                    ).execute();

            if (permissionResponse.isSuccessful()) {

                Permission permission = permissionResponse.body();

                // Each level only adds true flags. Admin sets all three, editor sets editor and
                // viewer, and viewer sets viewer. Nothing here sets a flag back to false, so a
                // false fallback stays unless a level raises it.
                if (permission.isIs_admin()) {
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedAccountAdmin", true)
                            .commit();
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedAccountEditor", true)
                            .commit();
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedAccountViewer", true)
                            .commit();
                } else if (permission.isIs_editor()) {
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedAccountEditor", true)
                            .commit();
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedAccountViewer", true)
                            .commit();
                } else if (permission.isIs_viewer()) {
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedAccountViewer", true)
                            .commit();
                }

                EventBus.getDefault().post(Tools.getUser());

            } else {
                // This exception and any IOException are caught by the block below and not
                // rethrown, so the caller returns normally and the fallback flags remain.
                throw new APIException(permissionResponse.errorBody());
            }
        } catch (APIException | IOException e){

        }
        finally {
            subscriptionToolsSemaphore.release();
        }

    }

    public void getChannelPermissionsFromAPI() throws InterruptedException, IOException, APIException {

        subscriptionToolsSemaphore.acquire();

        try {

            // Channel flags start as copies of the account flags, so an account admin stays
            // channel admin even if the channel request fails or grants less.
            Tools.getSharedPreferences().edit()
                    .putBoolean("selectedChannelAdmin",Tools.getSharedPreferences().getBoolean("selectedAccountAdmin",false))
                    .commit();

            Tools.getSharedPreferences().edit()
                    .putBoolean("selectedChannelEditor",Tools.getSharedPreferences().getBoolean("selectedAccountEditor",false))
                    .commit();

            Tools.getSharedPreferences().edit()
                    .putBoolean("selectedChannelViewer",Tools.getSharedPreferences().getBoolean("selectedAccountViewer",false))
                    .commit();

            // selectedChannelId is 0 when no channel was stored.
            Response<Permission> permissionResponse = APISingleton.getService()
                    .myChannelPermission(
                            Tools.getSharedPreferences().getLong("selectedChannelId", 0L)

                    ).execute();

            if (permissionResponse.isSuccessful()) {

                Permission permission = permissionResponse.body();

                if (permission.isIs_admin()) {
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedChannelAdmin", true)
                            .commit();
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedChannelEditor", true)
                            .commit();
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedChannelViewer", true)
                            .commit();
                } else if (permission.isIs_editor()) {
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedChannelEditor", true)
                            .commit();
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedChannelViewer", true)
                            .commit();
                } else if (permission.isIs_viewer()) {
                    Tools.getSharedPreferences().edit()
                            .putBoolean("selectedChannelViewer", true)
                            .commit();
                }

                EventBus.getDefault().post(Tools.getUser());

            } else {
                // Caught below, as in the account version, so only InterruptedException from
                // acquire leaves this method.
                throw new APIException(permissionResponse.errorBody());
            }
        } catch (APIException | IOException e){

        }
        finally {
            subscriptionToolsSemaphore.release();
        }
    }

    /**
     * Writes each account field with its own commit, then runs the permission and subscription
     * requests in that order and blocks on both. The Account argument must not be null.
     */
    public void selectAccount(long accountId, Account account) throws APIException, InterruptedException, IOException {

        Tools.getSharedPreferences().edit().putLong("selectedAccountId",accountId)
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedAccountName",account.getName())
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedAccountWebsite",account.getUrl())
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedAccountAL1",account.getAddress_l1())
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedAccountAL2",account.getAddress_l2())
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedAccountCity",account.getCity())
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedAccountCountry",account.getCountry())
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedAccountState",account.getState())
                .commit();

        Tools.getSharedPreferences().edit().putString("selectedAccountZip",account.getZip_code())
                .commit();

        getAccountPermissionsFromAPI();

        // Passing true runs the subscription refresh on this thread, so its exceptions reach the
        // caller.
        getActiveSubscriptions(true);

    }

    public void getActiveSubscriptions(boolean wait) throws APIException, InterruptedException, IOException {

        // With wait false, the request runs on a new thread and this method returns at once; any
        // exception there is only printed.
        if (wait) {
            getSubscriptionsFromAPI();
        }else{
            Thread myThread = new Thread(){
                @Override
                public void run() {
                    try
                    {
                        getSubscriptionsFromAPI();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            myThread.start();
        }

    }


    public void getSubscriptionsFromAPI() throws IOException, APIException, InterruptedException {

        // Unlike the permission methods, failures here are rethrown to the caller, after finally
        // releases the permit.
        subscriptionToolsSemaphore.acquire();

        try {


            Response<ArrayList<Subscription>> activeSubscriptionsResponse =
                    APISingleton.getService().getSubscriptions(
                            Tools.getSharedPreferences().getLong("selectedAccountId", 0L)
                    ).execute();

            if (activeSubscriptionsResponse.isSuccessful()) {

                ArrayList<Subscription> subscriptions = activeSubscriptionsResponse.body();

                // Features are reset to false before the loop, so a response with no matching
                // subscription clears flags left from an earlier account.
                Tools.getSharedPreferences().edit().putBoolean("hasPeopleRecs", false).commit();
                Tools.getSharedPreferences().edit().putBoolean("hasProductRecs", false).commit();
                Tools.getSharedPreferences().edit().putBoolean("hasImports", false).commit();
                Tools.getSharedPreferences().edit().putBoolean("hasEmailMarketing", false).commit();
                Tools.getSharedPreferences().edit().putBoolean("hasActiveSubscription", false).commit();


            for (Subscription subscription : subscriptions) {


                // Any active subscription sets the flag; with several, planName and planRenews
                // come from the last active one in list order.
                if (subscription.getStatus().equalsIgnoreCase("active")) {
                    Tools.getSharedPreferences().edit().putBoolean("hasActiveSubscription", true).commit();

                    Tools.getSharedPreferences().edit().putString("planName", subscription.getPlan_invoice_name()).commit();
                    Tools.getSharedPreferences().edit().putString("planRenews", subscription.getNext_billing_at()).commit();

                }

                // Parameters are read from every subscription, active or not, so an inactive
                // plan's parameters can still switch features on.
                for (Subscription.Parameter parameter : subscription.getParameters()) {

                    if (Tools.isNullOrWhitespace(parameter.getKey())) {
                        continue;
                    }

                    if (parameter.getKey().equalsIgnoreCase("max_people_recommendations")) {
                        // "10" sets the flag and "0" does not. A non-numeric value makes parseInt
                        // throw NumberFormatException, which is unchecked, escapes the method and
                        // still releases the permit.
                        if (Integer.parseInt(parameter.getValue()) > 0) {
                            Tools.getSharedPreferences().edit().putBoolean("hasPeopleRecs", true).commit();
                        }
                    } else if (parameter.getKey().equalsIgnoreCase("max_product_recommendations")) {
                        if (Integer.parseInt(parameter.getValue()) > 0) {
                            Tools.getSharedPreferences().edit().putBoolean("hasProductRecs", true).commit();
                        }
                    } else if (parameter.getKey().equalsIgnoreCase("has_automated_imports")) {
                        // parseBoolean gives true only for "true" in any case, so "yes" or "1"
                        // leave the flag false.
                        if (Boolean.parseBoolean(parameter.getValue())) {
                            Tools.getSharedPreferences().edit().putBoolean("hasImports", true).commit();
                        }
                    } else if (parameter.getKey().equalsIgnoreCase("has_campaigns")) {
                        if (Boolean.parseBoolean(parameter.getValue())) {
                            Tools.getSharedPreferences().edit().putBoolean("hasEmailMarketing", true).commit();
                        }
                    }else if (parameter.getKey().equalsIgnoreCase("max_venues")) {
                            // Stored as the raw string, without parsing.
                            Tools.getSharedPreferences().edit().putString("planMaxVenues", parameter.getValue()).commit();
                    }
                }

            }

            // The key embeds the account id, so account 42 gives hasCalledSubscriptions42; apply
            // writes asynchronously, unlike the commits above.
            Tools.getSharedPreferences().edit().putBoolean("hasCalledSubscriptions"+Tools.getSharedPreferences().getLong("selectedAccountId", 0L), true).apply();

            EventBus.getDefault().post(Tools.getUser());

            } else {
                throw new APIException(activeSubscriptionsResponse.errorBody());
            }

        } catch (IOException | APIException e) {
            throw e;
        }

            finally {
                subscriptionToolsSemaphore.release();
            }

    }

}
