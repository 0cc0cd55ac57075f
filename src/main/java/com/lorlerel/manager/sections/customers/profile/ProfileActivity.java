/*
 * Shows one customer's profile header (avatar, name and ID/email) and, when the customer has a
 * profile, a list of options. Each option opens another customer screen with the same Customer
 * passed under the "customer" extra. The customer is read from the launching intent in
 * getDataFromIntent and is used by setupLayout and every click handler, so it must be set first.
 * Each option has an icon and a text label whose handlers do the same thing. The activity is
 * registered on the EventBus from onCreate to onDestroy, and a posted PreferenceStyle opens
 * recommendations for this customer.
 */
package com.lorlerel.manager.sections.customers.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.sections.customers.parameters.ParametersActivity;
import com.lorlerel.manager.sections.customers.preferences.PreferencesActivity;
import com.lorlerel.manager.sections.customers.purchases.PurchasesActivity;
import com.lorlerel.manager.sections.customers.recs.GetRecsActivity;
import com.lorlerel.manager.sections.customers.willthey.WillTheyActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends BaseActivity {
    @BindView(R.id.avatar)
    protected SimpleDraweeView avatar;
    @BindView(R.id.uid)
    protected WRTextView uid;
    @BindView(R.id.name)
    protected WRTextView name;
    @BindView(R.id.optionsLL)
    protected LinearLayout optionsLL;
    /**
     * Set from the intent and null until getDataFromIntent runs; every navigation handler passes
     * it on unchanged.
     */
    private Customer customer;

    @OnClick(R.id.history)
    public void historyClicked() {
        Intent purchasesActivity = new Intent(this, PurchasesActivity.class);
        purchasesActivity.putExtra("customer", customer);
        startActivity(purchasesActivity);
    }

    /**
     * Text labels delegate to the matching icon handler, so both targets open the same screen with
     * the same extras.
     */
    @OnClick(R.id.historyText)
    public void historyTextClicked() {
        historyClicked();
    }

    @OnClick(R.id.tags)
    public void tagsClicked() {
        Intent parametersActivity = new Intent(this, ParametersActivity.class);
        parametersActivity.putExtra("customer", customer);
        startActivity(parametersActivity);
    }

    @OnClick(R.id.tagsText)
    public void tagsTextClicked() {
        tagsClicked();
    }

    @OnClick(R.id.preferences)
    public void preferencesClicked() {
        Intent preferencesActivity = new Intent(this, PreferencesActivity.class);
        preferencesActivity.putExtra("customer", customer);
        startActivity(preferencesActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus holds no reference to the destroyed activity and stops delivering
        // events to it.
        removeEventBus();
    }

    @OnClick(R.id.preferencesText)
    public void preferencesTextClicked() {
        preferencesClicked();
    }

    @OnClick(R.id.recs)
    public void recsClicked() {
        Intent getRecsActivity = new Intent(this, GetRecsActivity.class);
        getRecsActivity.putExtra("customer", customer);
        startActivity(getRecsActivity);
    }

    @OnClick(R.id.recsText)
    public void recsTextClicked() {
        recsClicked();
    }

    @OnClick(R.id.willThey)
    public void willTheyClicked() {
        Intent willTheyActivity = new Intent(this, WillTheyActivity.class);
        willTheyActivity.putExtra("customer", customer);
        startActivity(willTheyActivity);
    }

    @OnClick(R.id.willTheyText)
    public void willTheyTextClicked() {
        willTheyClicked();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so getRecs can fire for as long as the
        // activity exists, including while it is in the background.
        registerEventBus();
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Requires a "customer" extra; when the intent carries no extras at all, getExtras returns
        // null and this line throws.
        customer = getIntent().getExtras().getParcelable("customer");
    }

    @Override
    public void setContentView() {
        super.setContentView();
        // Calls the Activity overload that takes a layout resource, not this no-argument hook.
        setContentView(R.layout.activity_profile);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        title.setText(customer.getMerchant_user_name());
        name.setText(customer.getMerchant_user_name());
        uid.setText(customer.getIdEmailCombo());

        // The avatar is requested 150dp square, converted to device pixels.
        int avatarSize = Tools.convertDpToPixel(150);
        Tools.showAvatarImage(avatar, customer.getAvatar_url(), customer.getMerchant_user_name(), avatarSize, avatarSize);

        if (customer.isHas_profile()) {
            ((View) emptyLayout.getParent()).setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            optionsLL.setVisibility(View.VISIBLE);
        } else {
            // Without a profile, the options are hidden and the empty state offers Go back, which
            // emptyButtonClicked turns into onBackPressed.
            optionsLL.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyButton.setText(getString(R.string.go_back));
            emptyText.setText(getString(R.string.no_profile_found));
        }
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRecs(PreferenceStyle preferenceStyle) {
        Intent getRecsActivity = new Intent(this, GetRecsActivity.class);
        getRecsActivity.putExtra("preferenceStyle", preferenceStyle);
        getRecsActivity.putExtra("customer", customer);
        startActivity(getRecsActivity);
    }
}
