/*
 * Runs as a background job that refreshes locally cached data in a fixed order: channels through
 * ChannelsTools, then the app config, then the signed-in user. Each step catches and logs its own
 * failures, so one failed step does not stop the steps after it. The config and user fetches are
 * each throttled by a timestamp in shared preferences. A successful config fetch stores update
 * flags that SplashActivity reads on the next launch.
 */
package com.lorlerel.manager.sections.intro;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.Config;
import com.lorlerel.manager.models.User;
import com.lorlerel.manager.sections.channels.ChannelsTools;
import com.lorlerel.manager.tools.Tools;

import java.io.IOException;

import retrofit2.Response;

/**
 * Loads initial information (channels, config and user) to catch up with
 * changes made elsewhere.
 */
public class InitialLoad extends JobIntentService {

  /**
   * JobIntentService calls this on a worker thread, so the blocking execute() calls below are
   * allowed here. The intent is not read.
   */
  @Override
  protected void onHandleWork(Intent intent) {
    // Get all channels
    try {
      ChannelsTools.getInstance().getChannelsInitial();
    } catch (APIException | IOException | InterruptedException | NullPointerException e) {
      // The error is only logged, and the config and user loads still run.
      Log.e(getClass().getSimpleName(), "Initial channels load failed.", e);
    }

    // Grab config for latest information
    initialConfigLoad();

    // Grab user
    initialUserLoad();
  }

  private void initialConfigLoad() {
    // The stored timestamp limits this to one fetch per seven days. If no timestamp has been stored
    // yet, 0 is used.
    long lastGrabbedConfig = Tools.getSharedPreferences().getLong("lastGrabbedConfig", 0);
    if (!Tools.has7DaysPassed(lastGrabbedConfig)) {
      return;
    }

    try {
      // Stays empty if the package lookup fails, and the request is still sent with the empty
      // value.
      String versionCode = "";
      try {
        PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
        // For example, installed version code 42 is sent as "42".
        versionCode = Integer.toString(packageInfo.versionCode);
      } catch (PackageManager.NameNotFoundException e) {
        Log.e(getClass().getSimpleName(), "Could not get version name.");
      }

      // execute() runs the request synchronously on this worker thread.
      Response<Config> response = APISingleton.getService().getConfig(versionCode).execute();

      if (!response.isSuccessful()) {
        // Throwing sends a non-2xx response to the shared catch below, so the timestamp is not
        // advanced and the next run tries again.
        throw new APIException(response.errorBody());
      }

      // Update timestamp
      Tools.getSharedPreferences().edit().putLong("lastGrabbedConfig", System.currentTimeMillis()).apply();

      Tools.getSharedPreferences().edit().putBoolean("shouldUpdate", (response.body()).isShouldUpdate()).apply();
      Tools.getSharedPreferences().edit().putString("shouldUpdateMessage", (response.body()).getUpdateMessage()).apply();
      Tools.getSharedPreferences().edit().putInt("shouldUpdateVersion", (response.body()).getUpdateVersion()).apply();

      // Each message is stored under its id as the key, so id 12 is stored as key "12" and a later
      // message with the same id overwrites it.
      for (Config.Message message : response.body().getMessages()) {
        Tools.getSharedPreferences().edit().putString(Long.toString(message.getId()), message.getDescription()).apply();
      }

    } catch (APIException | IOException | NullPointerException e) {
      Log.e(getClass().getSimpleName(), "Initial config load failed.", e);
    }
  }

  private void initialUserLoad() {
    long lastGrabbedUser = Tools.getSharedPreferences().getLong("lastGrabbedUser", 0);
    // This uses the same seven-day rule as the config, keyed on "lastGrabbedUser".
    if (!Tools.has7DaysPassed(lastGrabbedUser)) {
      return;
    }

    try {
      // The response body is passed straight to Tools.saveUser once the status check below passes.
      Response<User> response = APISingleton.getService(false).getUser(Tools.getUserId()).execute();

      if (!response.isSuccessful()) {
        throw new APIException(response.errorBody());
      }

      Tools.saveUser(response.body());

    } catch (APIException | IOException | NullPointerException e) {
      Log.e(getClass().getSimpleName(), "User refresh failed.", e);
    }
  }
}
