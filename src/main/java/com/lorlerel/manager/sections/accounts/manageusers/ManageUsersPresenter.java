/*
 * Loads, saves and removes user permissions for one scope. Level 0 is the account, 1 the channel,
 * and any other value the collection, each identified by a selected id in shared preferences that
 * defaults to 0. Every operation runs on threadPoolExecutor. It calls the API, mirrors the result
 * into the local database through DBHelper, then rereads the whole scope list from the database.
 * That list goes to the main-thread handler as GET_PERMISSIONS_SUCCESS, which calls swapData. A
 * per-scope preference flag records that the server list was fetched once, so later loads read the
 * database unless a refresh forces a fetch. API failures post message code 0 with the error text,
 * and I/O failures post code 1.
 */
package com.lorlerel.manager.sections.accounts.manageusers;

import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BasePresenter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Permission;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ManageUsersPresenter extends BasePresenter<ManageUsersMvpView> {

    /**
     * Fixed for the presenter's lifetime; every branch below picks account, channel or collection
     * calls and preference keys from it.
     */
    private int level;

    public ManageUsersPresenter(ManageUsersMvpView view, int _level){
        super(view);

        level = _level;

        // Built on the main looper so swapData and stopRepeatingWork run on the UI thread,
        // whichever worker posted the message.
        handler = new BaseHandler(Looper.getMainLooper(), view){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == GET_PERMISSIONS_SUCCESS) {
                    // Unchecked cast; every GET_PERMISSIONS_SUCCESS message sent here carries the
                    // ArrayList of Permission read from DBHelper.
                    view.swapData((ArrayList<BaseRecyclerViewItem>)msg.obj);
                    // Ends the repeating work that doFullLoad starts; edit and delete results go
                    // through the same call.
                    view.stopRepeatingWork();
                }
            }
        };

        view.showProgressIndicator();
        // Passing false lets a scope that was fetched before load straight from the database.
        doFullLoad(false);
    }

    /**
     * Must differ from the 0 and 1 codes the error paths send to the same handler.
     */
    private static final int GET_PERMISSIONS_SUCCESS = 100;

    /**
     * When fromPullToRefresh is false, the server is only queried if this scope has never been
     * fetched. Either way the list shown is the one read back from the database.
     */
    public void doFullLoad(boolean fromPullToRefresh){
        view.startRepeatingWork();
        threadPoolExecutor.execute(() -> {
            try {
                // The flag key is a prefix plus the selected id, for example
                // "hasCalledChannelPermissions42" for channel 42. Each scope instance keeps its
                // own flag, and a missing key reads as false, so the first visit fetches.
                boolean hasCalledPermissions = false;

                if (level == 0) {
                    hasCalledPermissions = Tools.getSharedPreferences().getBoolean("hasCalledAccountPermissions" + Tools.getSharedPreferences().getLong("selectedAccountId", 0), false);
                } else if (level == 1){
                    hasCalledPermissions = Tools.getSharedPreferences().getBoolean("hasCalledChannelPermissions" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), false);
                } else {
                    hasCalledPermissions = Tools.getSharedPreferences().getBoolean("hasCalledCollectionPermissions" + Tools.getSharedPreferences().getLong("selectedCollectionId", 0), false);
                }

                if (fromPullToRefresh || !hasCalledPermissions) {
                    Response<ArrayList<Permission>> response = null;

                    if (level == 0) {
                        response = APISingleton.getService().accountPermissions(Tools.getSharedPreferences().getLong("selectedAccountId", 0)).execute();
                    } else if (level == 1){
                        response = APISingleton.getService().channelPermissions(Tools.getSharedPreferences().getLong("selectedChannelId", 0)).execute();
                    } else {
                        response = APISingleton.getService().collectionPermissions(Tools.getSharedPreferences().getLong("selectedCollectionId", 0)).execute();
                    }

                    // On a non-success status the APIException skips the flag write and the
                    // database replace below, so the next plain load tries the server again.
                    if (!response.isSuccessful()) {
                        throw new APIException(response.errorBody());
                    }

                    if (level == 0) {
                        // commit writes synchronously on this worker thread, and it runs only
                        // after a successful response.
                        Tools.getSharedPreferences().edit().putBoolean("hasCalledAccountPermissions" + Tools.getSharedPreferences().getLong("selectedAccountId", 0), true).commit();
                    } else if (level == 1){
                        Tools.getSharedPreferences().edit().putBoolean("hasCalledChannelPermissions" + Tools.getSharedPreferences().getLong("selectedChannelId", 0), true).commit();
                    } else {
                        Tools.getSharedPreferences().edit().putBoolean("hasCalledCollectionPermissions" + Tools.getSharedPreferences().getLong("selectedCollectionId", 0), true).commit();
                    }

                    final ArrayList<Permission> permissions = response.body();

                    DBHelper.getInstance().openDatabase();

                    // The scope's old rows are deleted before the fresh ones are inserted, so
                    // entries removed on the server also leave the cache.
                    if (level == 0) {
                        DBHelper.getInstance().deletePermissionsByAccountId(Tools.getSharedPreferences().getLong("selectedAccountId", 0));
                    } else if (level == 1){
                        DBHelper.getInstance().deletePermissionsByChannelId(Tools.getSharedPreferences().getLong("selectedChannelId", 0));
                    } else {
                        DBHelper.getInstance().deletePermissionsByCollectionId(Tools.getSharedPreferences().getLong("selectedCollectionId", 0));
                    }

                    for (Permission permission : permissions) {
                        DBHelper.getInstance().updatePermissionTable(permission);
                    }

                    DBHelper.getInstance().closeDatabase();
                }

                // Both the fetched and the cached paths end here, so the view always gets the
                // database's copy of the scope.
                DBHelper.getInstance().openDatabase();

                ArrayList<Permission> permissions;

                if (level == 0) {
                    // The level is passed with the id so DBHelper can tell which kind of id it is
                    // given.
                    permissions = DBHelper.getInstance().getPermissionsById(Tools.getSharedPreferences().getLong("selectedAccountId", 0), level);
                } else if (level == 1){
                    permissions = DBHelper.getInstance().getPermissionsById(Tools.getSharedPreferences().getLong("selectedChannelId", 0), level);
                } else {
                    permissions = DBHelper.getInstance().getPermissionsById(Tools.getSharedPreferences().getLong("selectedCollectionId", 0), level);
                }

                DBHelper.getInstance().closeDatabase();

                // Thread.interrupted also clears the interrupt flag. A cancelled task or a
                // shut-down executor drops the result and posts nothing.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()){
                    return;
                }

                handler.obtainMessage(GET_PERMISSIONS_SUCCESS, permissions).sendToTarget();
            }catch (APIException ex){
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    // Code 0 carries the API error message as its payload.
                    handler.sendMessage(handler.obtainMessage(0, ex.getMessage()));
                    ex.printStackTrace();
                }
            } catch (IOException ex) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    // Code 1 carries no payload; the caught I/O error is only printed.
                    handler.sendMessage(handler.obtainMessage(1));
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the admin, editor and viewer flags and the email. A positive id updates that entry in
     * the scope, and an id of 0 or below creates a new one. The permission the server returns is
     * stored locally, then the scope list is reread and posted.
     */
    public void editPermission(Permission permission){
        view.showProgressIndicator();
        threadPoolExecutor.execute(()->{
            try {
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("is_admin", permission.isIs_admin());
                jsonObject.addProperty("is_editor", permission.isIs_editor());
                jsonObject.addProperty("is_viewer", permission.isIs_viewer());
                jsonObject.addProperty("email", permission.getEmail());

                Response<Permission> response = null;

                // The id decides create versus update, so the dialog's blank new Permission
                // reaches the post calls.
                if (permission.getId() > 0) {
                    if (level == 0) {
                        response = APISingleton.getService().
                                accountPermission(Tools.getSharedPreferences().getLong("selectedAccountId", 0), permission.getId(), jsonObject).execute();
                    } else if (level == 1) {
                        response = APISingleton.getService().
                                channelPermission(Tools.getSharedPreferences().getLong("selectedChannelId", 0), permission.getId(), jsonObject).execute();
                    } else {
                        response = APISingleton.getService().
                                collectionPermission(Tools.getSharedPreferences().getLong("selectedCollectionId", 0), permission.getId(), jsonObject).execute();
                    }
                } else {
                    if (level == 0) {
                        response = APISingleton.getService().postAccountPermission(Tools.getSharedPreferences().getLong("selectedAccountId", 0), jsonObject).execute();
                    } else if (level == 1) {
                        response = APISingleton.getService().postChannelPermission(Tools.getSharedPreferences().getLong("selectedChannelId", 0), jsonObject).execute();
                    } else {
                        response = APISingleton.getService().postCollectionPermission(Tools.getSharedPreferences().getLong("selectedCollectionId", 0), jsonObject).execute();
                    }
                }

                if (!response.isSuccessful()){
                    throw new APIException(response.errorBody());
                }

                // The server's copy, with any id it assigned, is what goes into the database, not
                // the edited input.
                Permission permission1 = response.body();

                DBHelper.getInstance().openDatabase();
                // Only this one row changes; the fetch flag and the scope's other rows are left as
                // they are.
                DBHelper.getInstance().updatePermissionTable(permission1);

                ArrayList<Permission> permissions;

                if (level == 0) {
                    permissions = DBHelper.getInstance().getPermissionsById(Tools.getSharedPreferences().getLong("selectedAccountId", 0), level);
                } else if (level == 1){
                    permissions = DBHelper.getInstance().getPermissionsById(Tools.getSharedPreferences().getLong("selectedChannelId", 0), level);
                } else {
                    permissions = DBHelper.getInstance().getPermissionsById(Tools.getSharedPreferences().getLong("selectedCollectionId", 0), level);
                }

                DBHelper.getInstance().closeDatabase();

                // Same cancellation check as the full load: no list is posted once the executor is
                // shut down or the worker interrupted.
                if (Thread.interrupted() || threadPoolExecutor.isShutdown()){
                    return;
                }

                handler.obtainMessage(GET_PERMISSIONS_SUCCESS, permissions).sendToTarget();
            }catch (APIException ex){
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, ex.getMessage()));
                    ex.printStackTrace();
                }
            } catch (IOException ex) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(1));
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes the entry on the server first; only after a success status is the local row deleted
     * by id and the scope list reread and posted.
     */
    public void deletePermission(Permission permission){
        view.showProgressIndicator();
        threadPoolExecutor.execute(()->{
            try {

                Response<ResponseBody> response = null;

                if (level == 0) {
                    response = APISingleton.getService().deleteAccountPermission(Tools.getSharedPreferences().getLong("selectedAccountId", 0), permission.getId()).execute();
                } else if (level == 1) {
                    response = APISingleton.getService().deleteChannelPermission(Tools.getSharedPreferences().getLong("selectedChannelId", 0), permission.getId()).execute();
                } else {
                    response = APISingleton.getService().deleteCollectionPermission(Tools.getSharedPreferences().getLong("selectedCollectionId", 0), permission.getId()).execute();
                }

                // A failed server delete leaves the local row in place, so the list still shows
                // the entry.
                if (!response.isSuccessful()){
                    throw new APIException(response.errorBody());
                }

                DBHelper.getInstance().openDatabase();
                // Deleted by permission id alone; the scope only matters for the reread that
                // follows.
                DBHelper.getInstance().deletePermission(permission.getId());

                ArrayList<Permission> permissions;

                if (level == 0) {
                    permissions = DBHelper.getInstance().getPermissionsById(Tools.getSharedPreferences().getLong("selectedAccountId", 0), level);
                } else if (level == 1){
                    permissions = DBHelper.getInstance().getPermissionsById(Tools.getSharedPreferences().getLong("selectedChannelId", 0), level);
                } else {
                    permissions = DBHelper.getInstance().getPermissionsById(Tools.getSharedPreferences().getLong("selectedCollectionId", 0), level);
                }

                DBHelper.getInstance().closeDatabase();

                if (Thread.interrupted() || threadPoolExecutor.isShutdown()){
                    return;
                }

                handler.obtainMessage(GET_PERMISSIONS_SUCCESS, permissions).sendToTarget();
            }catch (APIException ex){
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(0, ex.getMessage()));
                    ex.printStackTrace();
                }
            } catch (IOException ex) {
                if (!Thread.interrupted() && !threadPoolExecutor.isShutdown()) {
                    handler.sendMessage(handler.obtainMessage(1));
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void pulledToRefresh() {
        doFullLoad(true);
    }
}
