package com.lorlerel.manager.sections.intro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

/**
 * Blocking screen shown while the stored "shouldUpdate" flag is set (SplashActivity and
 * BaseFragment start it in a fresh task, with no extras). It shows the config's update message and
 * sends the user to the store listing.
 */
public class ShouldUpdateActivity extends BaseActivity {

    @BindView(R.id.message)
    public WRTextView message;

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_should_update);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // InitialLoad stores the config's message; without one the bundled text is shown.
        message.setText(Tools.getSharedPreferences().getString("shouldUpdateMessage", getString(R.string.update_required)));
    }

    @OnClick(R.id.update)
    public void updateClicked() {
        // The store app's listing, or the store web page where no store app is installed.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
