/*
 * Decides where the app goes at launch, after storing the screen size for later use. A pending
 * required update sends the user to ShouldUpdateActivity, and nothing else runs. If no version
 * code is stored yet, all data is cleared and FirstActivity opens. If the stored code is lower
 * than the installed one, it records the new code and upgrades the database. Otherwise a signed-in
 * user gets a background InitialLoad and HomeActivity, and anyone else gets FirstActivity.
 */
package com.lorlerel.manager.sections.intro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.core.app.JobIntentService;

import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

public class SplashActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Get device screen width and height
    DisplayMetrics metrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    Tools.getSharedPreferences().edit().putInt("screenWidth", metrics.widthPixels).apply();
    // The stored height is reduced by the pixel equivalent of 48 dp.
    Tools.getSharedPreferences().edit().putInt("screenHeight", metrics.heightPixels - Tools.convertDpToPixel(48)).apply();

    // Get current version code
    try {
      int versionCode = WineRing.getAppContext().getPackageManager().getPackageInfo(WineRing.getAppContext().getPackageName(), 0).versionCode;
      // Reads 0 when no version has been saved yet, and the check below treats that as a fresh
      // install.
      int lastVersionCode = Tools.getSharedPreferences().getInt("versionCode", 0);

      // First, check if user should update before proceeding
      if (Tools.getSharedPreferences().getBoolean("shouldUpdate", false)) {
        int updateVersionCode = Tools.getSharedPreferences().getInt("shouldUpdateVersion", 0);
        // The flag is cleared once the installed version reaches the required one. Otherwise
        // ShouldUpdateActivity is started and nothing below runs.
        if (versionCode >= updateVersionCode) {
          // We've already updated; update value
          Tools.getSharedPreferences().edit().putBoolean("shouldUpdate", false).apply();

        } else {
          Intent shouldUpdateIntent = new Intent(this, ShouldUpdateActivity.class);
          // NEW_TASK with CLEAR_TASK replaces the whole task, so Back cannot return to the splash
          // screen.
          shouldUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(shouldUpdateIntent);
          return;
        }
      }

      // For example, stored 5 and installed 6 takes this path, while equal codes skip it.
      if (lastVersionCode < versionCode) {
        // APK has been updated
        if (lastVersionCode == 0) {
          // This branch clears all data and records the version, and it does not run the database
          // upgrade.
          Tools.clearAllData();

          Intent intent = new Intent(getContext(), FirstActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(intent);
          Tools.getSharedPreferences().edit().putInt("versionCode", versionCode).apply();
          return;
        }

        // Update version code and db
        Tools.getSharedPreferences().edit().putInt("versionCode", versionCode).apply();
        DBHelper.getInstance().makeSureWeUpgradeDB();
      }
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    if (Tools.isUserLoggedIn()) {
      // Get local info
      Intent inventoryIntent = new Intent(this, InitialLoad.class);
      // Job id 0 queues InitialLoad before HomeActivity starts, so the refresh runs in the
      // background while the home screen opens.
      JobIntentService.enqueueWork(WineRing.getAppContext(), InitialLoad.class, 0, inventoryIntent);

      // Start home page
      Intent intent = new Intent(this, HomeActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);

    } else {
      Intent intent = new Intent(this, FirstActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    }
  }
}
