/*
 * Keeps the local database's channel, account, collection and permission tables in step with the
 * remote API, and returns channels read back from that database. getChannels chooses a path from
 * SharedPreferences flags and a stored timestamp: a blocking fetch, a background refresh, or a
 * plain database read, and every path ends with a sorted read from the database. Each API method
 * takes the one shared semaphore permit, runs a Retrofit call synchronously with execute() on the
 * calling thread, throws APIException on an unsuccessful response, writes through DBHelper between
 * openDatabase and closeDatabase, and releases the permit in finally.
 */
package com.lorlerel.manager.sections.channels;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.Account;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Permission;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class ChannelsTools {

    /**
     * Created on the first getInstance call and set back to null by clearData, so the next
     * getInstance builds a fresh instance with its own new semaphore.
     */
    private static ChannelsTools channelsTools;

    public static ChannelsTools getInstance(){
        if(channelsTools == null){
            channelsTools = new ChannelsTools();
        }
        return channelsTools;
    }

    /**
     * Releases a permit and drops the singleton. Code still holding the old instance keeps using
     * that instance's semaphore.
     */
    public void clearData(){
        channelsToolsSemaphore.release();
        channelsTools = null;
    }

    /**
     * One permit, so the request bodies of getChannelFromAPI, getChannelCollectionsFromAPI,
     * getChannelsFromAPI and getAccountsFromAPI run one at a time on this instance; the save*ToDB
     * and getChannelsFromDB methods do not take it.
     */
    private Semaphore channelsToolsSemaphore = new Semaphore(1);

    /**
     * Runs only for the side effect of filling the database on first use; the returned list is
     * discarded.
     */
    public void getChannelsInitial() throws APIException, IOException, InterruptedException, NullPointerException {
        getChannels(false);
    }

    public ArrayList<Channel> getChannelsFromDB(){
        DBHelper.getInstance().openDatabase();
        ArrayList<Channel> channels = DBHelper.getInstance().getChannels();
        // The list comes back in Channel.sortChannels order rather than in the order DBHelper
        // returns it.
        channels = Channel.sortChannels(channels);
        DBHelper.getInstance().closeDatabase();
        return channels;
    }

    /**
     * Blocks on the network when forceGrab is set or the matching "hasCalled" flag is not yet
     * stored. Otherwise it returns the cached rows right away and starts a background refresh only
     * when Tools.has7DaysPassed reports true.
     */
    public ArrayList<Channel> getChannels(boolean forceGrab) throws APIException, IOException, InterruptedException, NullPointerException{
        // Each flag is set only after a successful fetch, so a failing first fetch throws out of
        // this method with the flag still false, and the next call tries again.
        if(forceGrab || !Tools.getSharedPreferences().getBoolean("hasCalledChannels", false))
        getChannelsFromAPI();

        if(forceGrab || !Tools.getSharedPreferences().getBoolean("hasCalledAccounts", false))
        getAccountsFromAPI();

        // A missing timestamp reads as 0 and is passed to has7DaysPassed as-is.
        long lastGrabbedChannelsLong = Tools.getSharedPreferences().getLong("lastGrabbedChannels", 0);
        if(Tools.has7DaysPassed(lastGrabbedChannelsLong)) {

            // Written synchronously with commit before the thread starts, so a call arriving while
            // the refresh runs reads the new time and does not start a second refresh.
            Tools.getSharedPreferences().edit().putLong("lastGrabbedChannels", System.currentTimeMillis()).commit();
            Thread getChannelsFromAPIThread = new Thread(){
                public void run(){
                    try {
                        getChannelsFromAPI();
                        // Subscribers receive this instance only after a successful refresh;
                        // failures are printed and nothing is posted.
                        EventBus.getDefault().post(ChannelsTools.this);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            getChannelsFromAPIThread.start();
        }

        // When the refresh runs in the background, this read returns the rows stored before it
        // finishes.
        return getChannelsFromDB();
    }

    /**
     * Upserts the single channel with updateChannelTable without clearing other rows, and returns
     * the same object it stored.
     */
    public Channel getChannelFromAPI(long channelId) throws APIException, IOException, NullPointerException, InterruptedException{
        channelsToolsSemaphore.acquire();
        try {
            Response<Channel> channelResponse = APISingleton.getService().getChannel(channelId).execute();

            if (!channelResponse.isSuccessful()) throw new APIException(channelResponse.errorBody());

            DBHelper.getInstance().openDatabase();
            DBHelper.getInstance().updateChannelTable(channelResponse.body());
            DBHelper.getInstance().closeDatabase();
            return channelResponse.body();
        } catch (APIException | IOException e){
            throw e;
        } finally {
            channelsToolsSemaphore.release();
        }
    }

    /**
     * Replaces the stored collections of one channel and also refills the passed Channel object in
     * place. The done flag key carries the channel id; for id 42 it is
     * "hasCalledChannelCollections42".
     */
    public void getChannelCollectionsFromAPI(Channel channel) throws APIException, IOException, InterruptedException {
        channelsToolsSemaphore.acquire();
        try {
            Response<ArrayList<Collection>> collectionsResponse = APISingleton.getService().getCollections(channel.getId()).execute();

            if (!collectionsResponse.isSuccessful()) throw new APIException(collectionsResponse.errorBody());

            ArrayList<Collection> collections = collectionsResponse.body();
            DBHelper.getInstance().openDatabase();
            DBHelper.getInstance().clearChannelCollections(channel);
            for (Collection collection : collections) {
                DBHelper.getInstance().updateCollectionTable(collection);
                Tools.getSharedPreferences().edit().putLong("selectedChannelCollectionId", collection.getId()).commit(); // ends up holding the last collection's id
            }
            // Holds the size of the response list; for three returned collections this stores 3.
            Tools.getSharedPreferences().edit().putInt("selectedChannelCollectionCount", collections.size()).commit();
            // Reread from the database so the channel's in-memory list matches what was stored,
            // not the raw response.
            collections = DBHelper.getInstance().getChannelCollections(channel.getId());
            DBHelper.getInstance().closeDatabase();

            // Cleared first so the collections held before the fetch do not remain next to the
            // reread ones.
            channel.getCollections().clear();
            channel.addCollections(collections);

            Tools.getSharedPreferences().edit().putBoolean("hasCalledChannelCollections" + channel.getId(), true).commit();
        } catch (APIException | IOException e){
            throw e;
        } finally {
            channelsToolsSemaphore.release();
        }
    }

    public void getChannelsFromAPI() throws InterruptedException, APIException, IOException, NullPointerException{
        channelsToolsSemaphore.acquire();
        // Recorded before the request, so a failed fetch still resets the seven-day check.
        Tools.getSharedPreferences().edit().putLong("lastGrabbedChannels", System.currentTimeMillis()).apply();
        try {
            Response<ArrayList<Channel>> channelsResponse = APISingleton.getService().getChannels(Tools.getUserId()).execute();
            if (!channelsResponse.isSuccessful()) throw new APIException(channelsResponse.errorBody());

            // saveChannelsToDB clears the table first, so channels missing from the response are
            // removed locally.
            saveChannelsToDB(channelsResponse.body());

            Tools.getSharedPreferences().edit().putBoolean("hasCalledChannels", true).apply();
        } catch (APIException | IOException e) {
            throw e;
        } finally {
            channelsToolsSemaphore.release();
        }
    }

    public void getAccountsFromAPI() throws InterruptedException, APIException, IOException, NullPointerException{
        // Unlike getChannelsFromAPI, this timestamp is written before the permit is acquired, so
        // it is updated even while another fetch holds the semaphore.
        Tools.getSharedPreferences().edit().putLong("lastGrabbedAccounts", System.currentTimeMillis()).apply();
        channelsToolsSemaphore.acquire();
        try {
            Response<ArrayList<Account>> accountsResponse = APISingleton.getService().getAccounts().execute();
            if (!accountsResponse.isSuccessful()) throw new APIException(accountsResponse.errorBody());

            saveAccountsToDB(accountsResponse.body());
            Tools.getSharedPreferences().edit().putBoolean("hasCalledAccounts", true).apply();
        } catch (APIException | IOException e) {
            throw e;
        } finally {
            channelsToolsSemaphore.release();
        }
    }

    /**
     * Clears the table, then upserts each element; an empty list leaves the table empty, and a
     * null list throws NullPointerException in the for-each.
     */
    public void saveChannelsToDB(ArrayList<Channel> channels){
        DBHelper.getInstance().openDatabase();
        DBHelper.getInstance().clearChannelTable();
        for(Channel channel : channels){
            DBHelper.getInstance().updateChannelTable(channel);
        }
        DBHelper.getInstance().closeDatabase();
    }

    public void saveAccountsToDB(ArrayList<Account> accounts){
        DBHelper.getInstance().openDatabase();
        DBHelper.getInstance().clearAccountTable();
        for(Account account : accounts){
            DBHelper.getInstance().updateAccountTable(account);
        }
        DBHelper.getInstance().closeDatabase();
    }

    /**
     * Follows the same clear-then-upsert pattern for the permission table.
     */
    public void savePermissionsToDB(ArrayList<Permission> permissions){
        DBHelper.getInstance().openDatabase();
        DBHelper.getInstance().clearPermissionTable();
        for(Permission permission : permissions){
            DBHelper.getInstance().updatePermissionTable(permission);
        }
        DBHelper.getInstance().closeDatabase();
    }

}
