/*
 * Hosts the main screen: a navigation drawer whose entries pick a HomeState, and a fragment
 * container that shows the screen for that state. Click handlers only record the new state, set
 * changeFragment and restyle the menu. The fragment itself is built in onDrawerStateChanged, 200
 * ms after the drawer starts settling, so the swap follows the drawer animation; switchToHomeState
 * forces that step when code rather than a tap changes screens. The selected-channel header and
 * which menu entries appear come from Tools.getSharedPreferences() values, reread by
 * updateMenuViews, while EventBus events and the Intercom unread count drive the support badge,
 * snackbars, menu refreshes and the return to FirstActivity.
 */
package com.lorlerel.manager.sections.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.User;
import com.lorlerel.manager.sections.accounts.NoSubscription.NoSubscriptionFragment;
import com.lorlerel.manager.sections.accounts.companyprofile.CompanyProfileFragment;
import com.lorlerel.manager.sections.accounts.manageusers.ManageUsersFragment;
import com.lorlerel.manager.sections.accounts.payments.PaymentsFragment;
import com.lorlerel.manager.sections.accounts.usage.AccountUsageFragment;
import com.lorlerel.manager.sections.channels.editchannel.EditChannelActivity;
import com.lorlerel.manager.sections.channels.explorechannels.ChannelsFragment;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsFragment;
import com.lorlerel.manager.sections.collections.collections.CollectionsFragment;
import com.lorlerel.manager.sections.collections.editcollection.EditCollectionActivity;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsFragment;
import com.lorlerel.manager.sections.customers.peoplerecs.PredictPromoteFragment;
import com.lorlerel.manager.sections.customers.productrecs.PredictOrderFragment;
import com.lorlerel.manager.sections.customers.profiles.ProfilesFragment;
import com.lorlerel.manager.sections.customers.tags.CustomerTagsFragment;
import com.lorlerel.manager.sections.emails.EmailsFragment;
import com.lorlerel.manager.sections.imports.createimport.CreateImportActivity;
import com.lorlerel.manager.sections.imports.imports.ImportsFragment;
import com.lorlerel.manager.sections.intro.FirstActivity;
import com.lorlerel.manager.sections.lttt.LTTTFragment;
import com.lorlerel.manager.sections.multirate.PartiesFragment;
import com.lorlerel.manager.sections.productmapping.ProductMappingFragment;
import com.lorlerel.manager.sections.settings.SettingsFragment;
import com.lorlerel.manager.sections.settings.SettingsState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DrawerListener so drawer movement can trigger fragment swaps, the HomeInterface
 * contract for switching and reporting the home state, and UnreadConversationCountListener so
 * Intercom can push the unread count that drives the support badge.
 */
public class HomeActivity extends BaseActivity implements DrawerLayout.DrawerListener, HomeInterface, UnreadConversationCountListener {

    /**
     * ButterKnife binds each annotated field below to the view with that id in activity_home; the
     * fields are null until binding has run, so the methods that touch them depend on the layout
     * being set up first.
     */
    @BindView(R.id.drawer_layout)
    public DrawerLayout drawerLayout;
    @BindView(R.id.emails_view_icon)
    public ImageView viewEmailIcon;
    @BindView(R.id.profileAvatar)
    public SimpleDraweeView profileAvatar;
    @BindView(R.id.profileName)
    public WRTextView profileName;
    /**
     * Shown by updateMenuViews only while Tools.getUser().isLocked() is true.
     */
    @BindView(R.id.lockNotification)
    protected ImageView lockNotification;
    /**
     * updateMenuViews shows this header and itemsLL together when a channel is selected, and hides
     * both in favour of pleaseSelect when selectedChannelId is 0.
     */
    @BindView(R.id.selectedLL)
    protected LinearLayout selectedLL;
    @BindView(R.id.itemsLL)
    public LinearLayout itemsLL;
    @BindView(R.id.pleaseSelect)
    protected WRButton pleaseSelect;
    @BindView(R.id.edit_collections_icon)
    public ImageView editCollectionsIcon;
    @BindView(R.id.new_collection_icon)
    public ImageView newCollectionIcon;
    @BindView(R.id.view_collections_icon)
    public ImageView viewCollectionsIcon;
    @BindView(R.id.edit_collections_text)
    protected WRTextView editCollectionsText;
    @BindView(R.id.view_collections_text)
    protected WRTextView viewCollectionsText;
    @BindView(R.id.customer_profiles_icon)
    public ImageView customerProfilesIcon;
    @BindView(R.id.view_imports_icon)
    public ImageView viewImportsIcon;
    @BindView(R.id.lttt_icon)
    public ImageView ltttIcon;
    @BindView(R.id.multirate_icon)
    public ImageView multirateIcon;
    @BindView(R.id.predicto_icon)
    public ImageView predictoIcon;
    @BindView(R.id.predictp_icon)
    public ImageView predictpIcon;
    @BindView(R.id.support_icon)
    public ImageView supportIcon;
    @BindView(R.id.settings_icon)
    public ImageView settingsIcon;
    @BindView(R.id.mapping_icon)
    public ImageView mappingIcon;
    @BindView(R.id.imports_icon)
    public ImageView importsIcon;
    @BindView(R.id.imports_ll)
    public LinearLayout importsLL;
    @BindView(R.id.customers_icon)
    public ImageView customersIcon;
    @BindView(R.id.customers_ll)
    public LinearLayout customersLL;
    @BindView(R.id.customer_tags_icon)
    public ImageView tagsIcon;
    @BindView(R.id.emails_ll)
    public LinearLayout emailsLL;
    @BindView(R.id.emails_icon)
    public ImageView emailsIcon;
    @BindView(R.id.account_icon)
    public ImageView accountIcon;
    @BindView(R.id.account_ll)
    public LinearLayout accountLL;
    @BindView(R.id.support_ll)
    public LinearLayout supportLL;
    @BindView(R.id.collections_ll)
    public LinearLayout collectionsLL;
    @BindView(R.id.collections_icon)
    public ImageView collectionsIcon;
    @BindView(R.id.ringiq_icon)
    public ImageView ringIQIcon;
    @BindView(R.id.ringiq_ll)
    public LinearLayout ringiqLL;
    @BindView(R.id.account_usage_icon)
    public ImageView accountUsageIcon;
    @BindView(R.id.manage_users_icon)
    public ImageView manageUsersIcon;
    @BindView(R.id.payments_icon)
    public ImageView paymentsIcon;
    @BindView(R.id.company_profile_icon)
    public ImageView companyProfileIcon;
    /**
     * The two badge views are always toggled together, both in setupLayout and in the showBadge
     * subscriber.
     */
    @BindView(R.id.chatNotification)
    protected ImageView chatNotification;
    @BindView(R.id.chatNotification1)
    protected ImageView chatNotification1;
    /**
     * Last badge value received, kept so setupLayout can apply it to the badge views.
     */
    private boolean showBadge = false;
    /**
     * Set by every handler that changes homeState and cleared by the delayed runnable in
     * onDrawerStateChanged when it builds the fragment; if it stays false the runnable does
     * nothing, so a state change without it never reaches the screen.
     */
    private boolean changeFragment = false;
    /**
     * Null until the first switch. With null, resetIcons fills no icon, drawerOpening expands no
     * group and onBackPressed falls through to super because null matches none of the three start
     * states.
     */
    private HomeState homeState;
    /**
     * Handed to SettingsFragment.newInstance when the settings screen is built; settingsClicked
     * and viewImportsClicked both reset it to MAIN before changing state.
     */
    private SettingsState settingsState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with the bus is what lets the @Subscribe methods below receive Boolean,
        // User, String and Integer events.
        registerEventBus();
        // After this, Intercom calls onCountUpdate, which turns the count into a badge event.
        Intercom.client().addUnreadConversationCountListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching this activity after it is destroyed.
        removeEventBus();
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_home);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // Without this listener onDrawerStateChanged never fires from the drawer, so taps in the
        // menu would change homeState but never swap the fragment.
        drawerLayout.addDrawerListener(this);

        // Applies the stored badge value, so a badge event that arrived earlier is not lost when
        // the views are set up.
        chatNotification.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        chatNotification1.setVisibility(showBadge ? View.VISIBLE : View.GONE);

        // The toolbar's home button shows a hamburger; its tap is handled in
        // onOptionsItemSelected, which opens the drawer.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_hamburger_colored);
        // Fills the header, labels and permission-based visibility before the first state switch.
        updateMenuViews();
    }

    /**
     * Sets every sub-item icon to its outlined "colored" drawable, then swaps the one matching
     * homeState to its "filled" drawable, so at most one sub-item looks selected. States with no
     * branch below, such as CHANNELS or SETTINGS, leave every icon outlined.
     */
    public void resetIcons() {
        customerProfilesIcon.setImageResource(R.drawable.ic_customer_profiles_colored);
        editCollectionsIcon.setImageResource(R.drawable.ic_edit_colored);
        newCollectionIcon.setImageResource(R.drawable.ic_plus_colored);
        predictoIcon.setImageResource(R.drawable.ic_predict_order_colored);
        predictpIcon.setImageResource(R.drawable.ic_predict_promote_colored);
        viewCollectionsIcon.setImageResource(R.drawable.ic_collections_colored);
        viewImportsIcon.setImageResource(R.drawable.ic_imports_colored);
        companyProfileIcon.setImageResource(R.drawable.ic_avatar_colored);
        manageUsersIcon.setImageResource(R.drawable.ic_connections_colored);
        accountUsageIcon.setImageResource(R.drawable.ic_badge_ai_colored);
        paymentsIcon.setImageResource(R.drawable.ic_price_one_colored);
        tagsIcon.setImageResource(R.drawable.ic_brands_colored);
        viewEmailIcon.setImageResource(R.drawable.ic_keyboard_colored);

        // Singular and plural collection states share one icon, e.g. VIEW_COLLECTION and
        // VIEW_COLLECTIONS both fill viewCollectionsIcon.
        if (homeState == HomeState.VIEW_COLLECTION) {
            viewCollectionsIcon.setImageResource(R.drawable.ic_collections_filled);
        } else if (homeState == HomeState.VIEW_COLLECTIONS) {
            viewCollectionsIcon.setImageResource(R.drawable.ic_collections_filled);
        } else if (homeState == HomeState.IMPORTS) {
            viewImportsIcon.setImageResource(R.drawable.ic_imports_filled);
        } else if (homeState == HomeState.EDIT_COLLECTION) {
            editCollectionsIcon.setImageResource(R.drawable.ic_edit_filled);
        } else if (homeState == HomeState.EDIT_COLLECTIONS) {
            editCollectionsIcon.setImageResource(R.drawable.ic_edit_filled);
        } else if (homeState == HomeState.PREDICT_ORDER) {
            predictoIcon.setImageResource(R.drawable.ic_predict_order_filled);
        } else if (homeState == HomeState.PREDICT_PROMOTE) {
            predictpIcon.setImageResource(R.drawable.ic_predict_promote_filled);
        } else if (homeState == HomeState.CUSTOMERS) {
            customerProfilesIcon.setImageResource(R.drawable.ic_customer_profiles_filled);
        } else if (homeState == HomeState.COMPANY_PROFILE) {
            companyProfileIcon.setImageResource(R.drawable.ic_customer_profiles_filled);
        } else if (homeState == HomeState.MANAGE_USERS) {
            manageUsersIcon.setImageResource(R.drawable.ic_connections_filled);
        } else if (homeState == HomeState.ACCOUNT_USAGE) {
            accountUsageIcon.setImageResource(R.drawable.ic_badge_ai_filled);
        } else if (homeState == HomeState.PAYMENTS) {
            paymentsIcon.setImageResource(R.drawable.ic_price_one_filled);
        } else if (homeState == HomeState.TAGS) {
            tagsIcon.setImageResource(R.drawable.ic_brands_filled);
        } else if (homeState == HomeState.EMAILS) {
            viewEmailIcon.setImageResource(R.drawable.ic_keyboard_filled);
        }
    }

    /**
     * Collapses every expandable group (customers, support, collections, account, imports, ringiq,
     * emails) and turns each top-level arrow back to the plain right arrow. Toggle handlers call
     * it first so only one group is open at a time, and drawerOpening calls it before re-expanding
     * the group of the current screen.
     */
    public void resetMainLevelItems() {
        customersLL.setVisibility(View.GONE);
        customersIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        supportLL.setVisibility(View.GONE);
        supportIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        settingsIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        mappingIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        multirateIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        ltttIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        importsIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        collectionsLL.setVisibility(View.GONE);
        accountIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        accountLL.setVisibility(View.GONE);
        collectionsIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        importsLL.setVisibility(View.GONE);
        importsIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        ringIQIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
        ringiqLL.setVisibility(View.GONE);
        emailsLL.setVisibility(View.GONE);
        emailsIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // An explicit "homeState" extra wins; otherwise no selected channel (id 0) gives CHANNELS,
        // and a selected channel gives EDIT_COLLECTION when the stored collection count passes the
        // "<= 1 and != 0" test, else EDIT_COLLECTIONS. Example: no extra, selectedChannelId 42,
        // count 3 gives EDIT_COLLECTIONS; the same with count 1 gives EDIT_COLLECTION.
        HomeState state = getIntent().getExtras() != null && getIntent().getExtras().containsKey("homeState") ? (HomeState) getIntent().getExtras().getSerializable("homeState") : Tools.getSharedPreferences().getLong("selectedChannelId", 0) == 0 ? HomeState.CHANNELS : Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) <= 1 && Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) != 0 ? HomeState.EDIT_COLLECTION : HomeState.EDIT_COLLECTIONS;
        // Routes through switchToHomeState so the fragment is built right away rather than waiting
        // for the drawer to move.
        switchToHomeState(state);
    }

    @OnClick(R.id.view_collections_ll)
    public void viewCollectionsClicked() {
        goToCollections(false);
    }

    @OnClick(R.id.edit_collections_ll)
    public void editCollectionsClicked() {
        goToCollections(true);
    }

    @OnClick(R.id.edit_channel_ll)
    public void editChannelClicked() {
        // With no channel selected there is nothing to edit, so the channel list is shown instead
        // of opening EditChannelActivity.
        if (Tools.getSharedPreferences().getLong("selectedChannelId", 0) == 0) {
            switchToHomeState(HomeState.CHANNELS);

        } else {
            Intent intent = new Intent(this, EditChannelActivity.class);
            intent.putExtra("channel_id", Tools.getSharedPreferences().getLong("selectedChannelId", 0));
            startActivity(intent);
        }
    }

    @OnClick(R.id.users_ll)
    public void usersClicked() {
        // Closing the drawer starts it settling, which is what triggers the delayed fragment swap
        // for the new state.
        drawerLayout.closeDrawers();
        // Same guard as the other screen handlers: choosing the screen already shown does not set
        // changeFragment, so the current fragment is kept rather than rebuilt.
        if (homeState != HomeState.MANAGE_CHANNEL_USERS) {
            homeState = HomeState.MANAGE_CHANNEL_USERS;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.change_channel_ll)
    public void changeChannel() {
        // Clears every stored detail of the selected channel; a channel id of 0 is the value the
        // rest of this class reads as "no channel selected".
        Tools.getSharedPreferences().edit().putLong("selectedChannelId", 0).commit();
        Tools.getSharedPreferences().edit().putString("selectedChannelImage", "").commit();
        Tools.getSharedPreferences().edit().putLong("selectedChannelCollectionId", 0).commit();
        Tools.getSharedPreferences().edit().putInt("selectedChannelCollectionCount", 0).commit();
        Tools.getSharedPreferences().edit().putString("selectedChannelName", "").commit();
        // Must run after the preferences are cleared, so the menu switches to the "please select"
        // button and hides the channel items.
        updateMenuViews();
        switchToHomeState(HomeState.CHANNELS);
    }

    /**
     * Picks one of four collection screens from the edit flag and the stored collection count. The
     * "<= 1 and != 0" test is true for a count of 1 but false for 0 or 2; a count of 1 gives
     * EDIT_COLLECTION or VIEW_COLLECTION, any other count gives EDIT_COLLECTIONS or
     * VIEW_COLLECTIONS.
     */
    public void goToCollections(boolean edit) {
        drawerLayout.closeDrawers();
        // The outer test routes the edit-with-many-collections case (for example edit true, count
        // 5) straight to EDIT_COLLECTIONS; every other combination is split again below.
        if ((Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) <= 1 && Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) != 0) || !edit) {
            // Example: edit false and count 0 fail this test and land on VIEW_COLLECTIONS; edit
            // false and count 1 pass and land on VIEW_COLLECTION.
            if (Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) <= 1 && Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) != 0) {
                if (edit) {
                    if (homeState != HomeState.EDIT_COLLECTION) {
                        homeState = HomeState.EDIT_COLLECTION;
                        changeFragment = true;
                        resetIcons();
                        Tools.hideKeyboard(this);
                    }

                } else {
                    if (homeState != HomeState.VIEW_COLLECTION) {
                        homeState = HomeState.VIEW_COLLECTION;
                        changeFragment = true;
                        resetIcons();
                        Tools.hideKeyboard(this);
                    }
                }
            } else {
                if (homeState != HomeState.VIEW_COLLECTIONS) {
                    homeState = HomeState.VIEW_COLLECTIONS;
                    changeFragment = true;
                    resetIcons();
                    Tools.hideKeyboard(this);
                }
            }

        } else {
            if (homeState != HomeState.EDIT_COLLECTIONS) {
                homeState = HomeState.EDIT_COLLECTIONS;
                changeFragment = true;
                resetIcons();
                Tools.hideKeyboard(this);
            }
        }
    }

    @OnClick(R.id.pleaseSelect)
    public void channelsClicked() {
        drawerLayout.closeDrawers();
        // Like every screen handler here, the state is only recorded; the fragment is created
        // later by the runnable in onDrawerStateChanged.
        if (homeState != HomeState.CHANNELS) {
            homeState = HomeState.CHANNELS;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.customer_profiles_ll)
    public void customerProfilesClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.CUSTOMERS) {
            homeState = HomeState.CUSTOMERS;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.company_profile)
    public void companyProfileClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.COMPANY_PROFILE) {
            homeState = HomeState.COMPANY_PROFILE;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.emails_view)
    public void viewEmailsClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.EMAILS) {
            homeState = HomeState.EMAILS;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.emails_new)
    public void newEmailClicked() {
        drawerLayout.closeDrawers();
        // Unlike the other handlers there is no same-state guard, so choosing "new email" again
        // rebuilds EmailsFragment in create mode each time.
        homeState = HomeState.CREATE_EMAIL;
        changeFragment = true;
        resetIcons();
        Tools.hideKeyboard(this);
    }

    @OnClick(R.id.manage_users)
    public void manageUsersClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.MANAGE_USERS) {
            homeState = HomeState.MANAGE_USERS;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.account_usage)
    public void accountUsageClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.ACCOUNT_USAGE) {
            homeState = HomeState.ACCOUNT_USAGE;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.payments)
    public void paymentsClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.PAYMENTS) {
            homeState = HomeState.PAYMENTS;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.predict_promote_ll)
    public void predictPromoteClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.PREDICT_PROMOTE) {
            homeState = HomeState.PREDICT_PROMOTE;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.predicto_ll)
    public void predictOrderClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.PREDICT_ORDER) {
            homeState = HomeState.PREDICT_ORDER;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.customer_tags)
    public void customerTagsClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.TAGS) {
            homeState = HomeState.TAGS;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.new_collection)
    public void newCollectionClicked() {
        // Opens a separate activity for the selected channel; homeState and the drawer are left
        // unchanged.
        Intent intent = new Intent(this, EditCollectionActivity.class);
        intent.putExtra("channel_id", Tools.getSharedPreferences().getLong("selectedChannelId", 0));
        startActivity(intent);
    }

    @OnClick(R.id.new_import)
    public void newImportClicked() {
        Intent intent = new Intent(this, CreateImportActivity.class);
        intent.putExtra("channel_id", Tools.getSharedPreferences().getLong("selectedChannelId", 0));
        startActivity(intent);
    }

    @OnClick(R.id.collections)
    public void collectionsClicked() {
        // Visibility is read before resetMainLevelItems hides every group, so a second tap on an
        // open group collapses it while a tap on a closed one expands it and collapses the others.
        boolean show = collectionsLL.getVisibility() == View.VISIBLE ? true : false;
        resetMainLevelItems();
        collectionsIcon.setImageResource(show ? R.drawable.ic_menu_arrow_right_colored : R.drawable.ic_menu_arrow_down_colored_alt);
        collectionsLL.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.account)
    public void accountClicked() {
        boolean show = accountLL.getVisibility() == View.VISIBLE ? true : false;
        resetMainLevelItems();
        accountIcon.setImageResource(show ? R.drawable.ic_menu_arrow_right_colored : R.drawable.ic_menu_arrow_down_colored_alt);
        accountLL.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.customers)
    public void customersClicked() {
        boolean show = customersLL.getVisibility() == View.VISIBLE ? true : false;
        resetMainLevelItems();
        customersIcon.setImageResource(show ? R.drawable.ic_menu_arrow_right_colored : R.drawable.ic_menu_arrow_down_colored_alt);
        customersLL.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.emails)
    public void emailsClicked() {
        boolean show = emailsLL.getVisibility() == View.VISIBLE ? true : false;
        resetMainLevelItems();
        emailsIcon.setImageResource(show ? R.drawable.ic_menu_arrow_right_colored : R.drawable.ic_menu_arrow_down_colored_alt);
        emailsLL.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.view_imports_ll)
    public void viewImportsClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.IMPORTS) {
            // Resets settingsState as well, so a later SettingsFragment is built with MAIN.
            settingsState = SettingsState.MAIN;
            homeState = HomeState.IMPORTS;
            changeFragment = true;
            resetIcons();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.support)
    public void supportClicked() {
        boolean show = supportLL.getVisibility() == View.VISIBLE ? true : false;
        resetMainLevelItems();
        supportIcon.setImageResource(show ? R.drawable.ic_menu_arrow_right_colored : R.drawable.ic_menu_arrow_down_colored_alt);
        supportLL.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.settings_ll)
    public void settingsClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.SETTINGS) {
            // Settings always opens at its MAIN sub-state, whatever sub-state was used last time.
            settingsState = SettingsState.MAIN;
            homeState = HomeState.SETTINGS;
            changeFragment = true;
            resetIcons();
            resetMainLevelItems();
            // Settings has no sub-list, so the selected look is the alternate right arrow rather
            // than an expanded group.
            settingsIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored_alt);
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.mapping_ll)
    public void mappingClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.PRODUCT_MAPPING) {
            homeState = HomeState.PRODUCT_MAPPING;
            changeFragment = true;
            resetIcons();
            resetMainLevelItems();
            mappingIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored_alt);
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.multirate_ll)
    public void multirateClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.MULTIRATE) {
            homeState = HomeState.MULTIRATE;
            changeFragment = true;
            resetIcons();
            resetMainLevelItems();
            multirateIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored_alt);
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.lttt_ll)
    public void ltttClicked() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.LTTT) {
            homeState = HomeState.LTTT;
            changeFragment = true;
            resetIcons();
            resetMainLevelItems();
            ltttIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored_alt);
            Tools.hideKeyboard(this);
        }
    }

    /**
     * Has no click binding; switchToHomeState reaches it for NO_ACTIVE_SUBSCRIPTION and it
     * collapses every menu group as well as changing state.
     */
    public void noSubscriptions() {
        drawerLayout.closeDrawers();
        if (homeState != HomeState.NO_ACTIVE_SUBSCRIPTION) {
            homeState = HomeState.NO_ACTIVE_SUBSCRIPTION;
            changeFragment = true;
            resetIcons();
            resetMainLevelItems();
            Tools.hideKeyboard(this);
        }
    }

    @OnClick(R.id.imports)
    public void importsClicked() {
        boolean show = importsLL.getVisibility() == View.VISIBLE ? true : false;
        resetMainLevelItems();
        importsIcon.setImageResource(show ? R.drawable.ic_menu_arrow_right_colored : R.drawable.ic_menu_arrow_down_colored_alt);
        importsLL.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.ringiq)
    public void ringIQClicked() {
        boolean show = ringiqLL.getVisibility() == View.VISIBLE ? true : false;
        resetMainLevelItems();
        ringIQIcon.setImageResource(show ? R.drawable.ic_menu_arrow_right_colored : R.drawable.ic_menu_arrow_down_colored_alt);
        ringiqLL.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.profileAvatar)
    public void avatarClicked() {
        editChannelClicked();
    }

    /**
     * Collapses every group, then re-expands the one holding the current screen, so the drawer
     * opens on the active section. Sub-screens map to their parent group: PREDICT_ORDER and
     * PREDICT_PROMOTE to ringiq, CUSTOMERS and TAGS to customers, and the four account screens to
     * account. SETTINGS, PRODUCT_MAPPING, MULTIRATE and LTTT only switch their arrow, since they
     * have no sub-list.
     */
    public void drawerOpening() {
        resetMainLevelItems();
        if (homeState == HomeState.VIEW_COLLECTION) {
            collectionsIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            collectionsLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.VIEW_COLLECTIONS) {
            collectionsIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            collectionsLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.EDIT_COLLECTION) {
            collectionsIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            collectionsLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.EDIT_COLLECTIONS) {
            collectionsIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            collectionsLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.SETTINGS) {
            settingsIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored_alt);
        } else if (homeState == HomeState.IMPORTS) {
            importsIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            importsLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.PREDICT_ORDER) {
            ringIQIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            ringiqLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.PREDICT_PROMOTE) {
            ringIQIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            ringiqLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.CUSTOMERS) {
            customersIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            customersLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.COMPANY_PROFILE) {
            accountIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            accountLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.MANAGE_USERS) {
            accountIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            accountLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.ACCOUNT_USAGE) {
            accountIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            accountLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.PAYMENTS) {
            accountIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            accountLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.TAGS) {
            customersIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            customersLL.setVisibility(View.VISIBLE);
        }  else if (homeState == HomeState.EMAILS) {
            emailsIcon.setImageResource(R.drawable.ic_menu_arrow_down_colored_alt);
            emailsLL.setVisibility(View.VISIBLE);
        } else if (homeState == HomeState.PRODUCT_MAPPING) {
            mappingIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored_alt);
        } else if (homeState == HomeState.MULTIRATE) {
            multirateIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored_alt);
        } else if (homeState == HomeState.LTTT) {
            ltttIcon.setImageResource(R.drawable.ic_menu_arrow_right_colored_alt);
        }
    }

    @OnClick(R.id.faqs_ll)
    public void openFAQ() {
        Intercom.client().displayHelpCenter();
    }

    @OnClick(R.id.contact_support_ll)
    public void openSupport() {
        // Posting false through the bus reaches the showBadge subscriber and hides the unread
        // badge once the messenger opens.
        Intercom.client().displayMessenger();
        EventBus.getDefault().post(false);
    }

    @OnClick(R.id.pleaseSelect)
    public void pleaseSelectPressed() {
        // Goes through switchToHomeState, which also forces the delayed fragment swap.
        switchToHomeState(HomeState.CHANNELS);
    }

    @Override
    public void updateMenuViews() {
        // Rebuilds the drawer from the user and the stored channel values; called from
        // setupLayout, changeChannel and the User event, so preference changes show up only after
        // one of those calls.
        if (Tools.getUser().isLocked()) {
            lockNotification.setVisibility(View.VISIBLE);
        } else {
            lockNotification.setVisibility(View.GONE);
        }
        if (Tools.getSharedPreferences().getLong("selectedChannelId", 0) == 0) {
            selectedLL.setVisibility(View.GONE);
            pleaseSelect.setVisibility(View.VISIBLE);
            itemsLL.setVisibility(View.GONE);
        } else {
            // The avatar is drawn 40 dp square from the stored channel image and name.
            Tools.showAvatarImage(profileAvatar, Tools.getSharedPreferences().getString("selectedChannelImage", ""), Tools.getSharedPreferences().getString("selectedChannelName", ""), Tools.convertDpToPixel(40.0F), Tools.convertDpToPixel(40.0F));
            profileName.setText(Tools.getSharedPreferences().getString("selectedChannelName", ""));

            selectedLL.setVisibility(View.VISIBLE);
            pleaseSelect.setVisibility(View.GONE);
            itemsLL.setVisibility(View.VISIBLE);
        }
        // Labels follow the same single-collection test as goToCollections: a count of 1 gives the
        // singular texts, 0 or 2 and above give the plural ones.
        if (Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) <= 1 && Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) != 0) {
            viewCollectionsText.setText(getString(R.string.view_collection));
            editCollectionsText.setText(getString(R.string.manage_collection));
        } else {
            viewCollectionsText.setText(getString(R.string.view_collections));
            editCollectionsText.setText(getString(R.string.manage_collections));
        }
        // Each entry below is visible when its role flag is set or when "isAdmin" is true, so
        // isAdmin alone shows every one of them; both flags default to false, which hides the
        // entry.
        findViewById(R.id.new_import).setVisibility(Tools.getSharedPreferences().getBoolean("hasImports", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);

        // Viewer role (or admin) shows the ringiq and customers groups.
        findViewById(R.id.ringiq).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelViewer", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.customers).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelViewer", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);

        // Editor role (or admin) shows imports, tags, emails, new collection, mapping and
        // multirate.
        findViewById(R.id.imports).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelEditor", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.customer_tags).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelEditor", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.emails).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelEditor", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.new_collection).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelEditor", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.mapping).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelEditor", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.multirate).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelEditor", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);

        // Channel admin role (or admin) shows the channel edit and users entries with their
        // dividers.
        findViewById(R.id.edit).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelAdmin", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.edit_divider).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelAdmin", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.users).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelAdmin", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.users_divider).setVisibility(Tools.getSharedPreferences().getBoolean("selectedChannelAdmin", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);


        // Account admin role (or admin) shows manage users, payments and the account group.
        findViewById(R.id.manage_users).setVisibility(Tools.getSharedPreferences().getBoolean("selectedAccountAdmin", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.payments).setVisibility(Tools.getSharedPreferences().getBoolean("selectedAccountAdmin", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.account).setVisibility(Tools.getSharedPreferences().getBoolean("selectedAccountAdmin", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button, shown as the hamburger set in setupLayout, opens the drawer
        // after hiding the keyboard.
        if (item.getItemId() == android.R.id.home) {
            Tools.hideKeyboard(this);
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Its return value is not used here; badge changes come through onCountUpdate.
        Intercom.client().getUnreadConversationCount();
    }

    /**
     * Receives every Boolean posted on the bus, such as the value from onCountUpdate or false from
     * openSupport; the value is stored so setupLayout can reapply it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showBadge(Boolean showBadge) {
        this.showBadge = showBadge;
        chatNotification.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        chatNotification1.setVisibility(showBadge ? View.VISIBLE : View.GONE);
    }

    /**
     * Any User event refreshes the menu, since lock state and role flags may have changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUser(User event) {
        updateMenuViews();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showSnackBar(String string) {
        super.showSnackBar(string);
    }

    /**
     * Any Integer posted on the bus sends the app to FirstActivity; the flags clear the task so
     * back cannot return here, and finish closes this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bootToLogin(Integer integer) {
        Intent intent = new Intent(this, FirstActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDrawerStateChanged(int state) {
        // Called by the drawer and also directly by switchToHomeState. Only the SETTLING state
        // schedules the swap; the 200 ms delay lets the closing animation start before the new
        // fragment loads.
        if (state == DrawerLayout.STATE_SETTLING) {
            // Swap the fragment shortly after the drawer starts settling
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before building, so a second settling event within the
                    // same change finds it false and does not add a duplicate fragment.
                    if (changeFragment) {
                        changeFragment = false;
                        BaseFragment frag = null;
                        if (homeState == HomeState.CHANNELS) {
                            frag = ChannelsFragment.newInstance();
                        } else if (homeState == HomeState.SETTINGS) {
                            frag = SettingsFragment.newInstance(settingsState);
                        } else if (homeState == HomeState.VIEW_COLLECTION) {
                            // Single-collection screens read the stored collection id as well as
                            // the channel id, so both must be current in preferences before the
                            // swap.
                            frag = CollectionDetailsFragment.newInstance(Tools.getSharedPreferences().getLong("selectedChannelCollectionId", 0), Tools.getSharedPreferences().getLong("selectedChannelId", 0), false, false);
                        } else if (homeState == HomeState.VIEW_COLLECTIONS) {
                            frag = CollectionsFragment.newInstance(Tools.getSharedPreferences().getLong("selectedChannelId", 0), false, false);
                        } else if (homeState == HomeState.EDIT_COLLECTIONS) {
                            frag = CollectionsFragment.newInstance(Tools.getSharedPreferences().getLong("selectedChannelId", 0), true, false);
                        } else if (homeState == HomeState.EDIT_COLLECTION) {
                            frag = ManagerCollectionDetailsFragment.newInstance(Tools.getSharedPreferences().getLong("selectedChannelCollectionId", 0), Tools.getSharedPreferences().getLong("selectedChannelId", 0), false);
                        } else if (homeState == HomeState.IMPORTS) {
                            frag = ImportsFragment.newInstance(Tools.getSharedPreferences().getLong("selectedChannelId", 0), 0L);
                        } else if (homeState == HomeState.CUSTOMERS) {
                            frag = ProfilesFragment.newInstance();
                        } else if (homeState == HomeState.PREDICT_PROMOTE) {
                            frag = PredictPromoteFragment.newInstance();
                        } else if (homeState == HomeState.PREDICT_ORDER) {
                            frag = PredictOrderFragment.newInstance();
                        } else if (homeState == HomeState.NO_ACTIVE_SUBSCRIPTION) {
                            frag = NoSubscriptionFragment.newInstance();
                        } else if (homeState == HomeState.COMPANY_PROFILE) {
                            frag = CompanyProfileFragment.newInstance();
                        } else if (homeState == HomeState.MANAGE_USERS) {
                            // Both user screens use the same fragment class, with MANAGE_USERS
                            // passing 0 and MANAGE_CHANNEL_USERS passing 1.
                            frag = ManageUsersFragment.newInstance(0);
                        } else if (homeState == HomeState.MANAGE_CHANNEL_USERS) {
                            frag = ManageUsersFragment.newInstance(1);
                        } else if (homeState == HomeState.ACCOUNT_USAGE) {
                            frag = AccountUsageFragment.newInstance();
                        } else if (homeState == HomeState.PAYMENTS) {
                            frag = PaymentsFragment.newInstance();
                        } else if (homeState == HomeState.TAGS) {
                            frag = CustomerTagsFragment.newInstance();
                        } else if (homeState == HomeState.EMAILS || homeState == HomeState.CREATE_EMAIL) {
                            // EMAILS and CREATE_EMAIL share one fragment; the flag is true only
                            // for CREATE_EMAIL.
                            frag = EmailsFragment.newInstance(homeState == HomeState.CREATE_EMAIL);
                        } else if (homeState == HomeState.PRODUCT_MAPPING) {
                            frag = ProductMappingFragment.newInstance();
                        } else if (homeState == HomeState.MULTIRATE) {
                            frag = PartiesFragment.newInstance();
                        } else if (homeState == HomeState.LTTT) {
                            frag = LTTTFragment.newInstance();
                        }
                        // Each swap replaces the container and is added to the back stack under
                        // the fragment's class name, so back returns to the previous screen.
                        // commitAllowingStateLoss lets the delayed commit go through even if state
                        // has already been saved.
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, frag).addToBackStack(frag.getClass().getName()).commitAllowingStateLoss();
                    }
                }
            }, 200);
        }
        // Runs on every drawer state change, not only SETTLING, so the open group always matches
        // homeState whenever the drawer moves.
        drawerOpening();
    }

    @Override
    public void switchToHomeState(HomeState state) {
        // Routes each supported state through its click handler so the same guard and icon reset
        // apply; the final state comes from those handlers, e.g. asking for VIEW_COLLECTION with a
        // collection count of 3 yields VIEW_COLLECTIONS. States with no branch here, such as TAGS
        // or EMAILS, leave homeState unchanged.
        if (state == HomeState.CHANNELS) {
            channelsClicked();
        } else if (state == HomeState.VIEW_COLLECTION || state == HomeState.VIEW_COLLECTIONS) {
            goToCollections(false);
        } else if (state == HomeState.EDIT_COLLECTION || state == HomeState.EDIT_COLLECTIONS) {
            goToCollections(true);
        } else if (state == HomeState.IMPORTS) {
            viewImportsClicked();
        } else if (state == HomeState.CUSTOMERS) {
            customerProfilesClicked();
        } else if (state == HomeState.PREDICT_ORDER) {
            predictOrderClicked();
        } else if (state == HomeState.PREDICT_PROMOTE) {
            predictPromoteClicked();
        } else if (state == HomeState.SETTINGS) {
            settingsClicked();
        } else if (state == HomeState.NO_ACTIVE_SUBSCRIPTION) {
            noSubscriptions();
        } else if (state == HomeState.COMPANY_PROFILE) {
            companyProfileClicked();
        }

        // Forces the swap step without waiting for the drawer, which is needed when the drawer is
        // already closed and closeDrawers causes no settling.
        onDrawerStateChanged(DrawerLayout.STATE_SETTLING);
    }

    @Override
    public void onBackPressed() {
        // CHANNELS, EDIT_COLLECTION and EDIT_COLLECTIONS are start screens chosen by
        // getDataFromIntent. On them, back opens the drawer instead of popping the back stack.
        if (homeState != HomeState.CHANNELS && homeState != HomeState.EDIT_COLLECTION && homeState != HomeState.EDIT_COLLECTIONS) {
            super.onBackPressed();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void homeStateChanged(HomeState homeState) {
        // Records the screen reported by the caller and updates the icons, but leaves
        // changeFragment untouched, so no fragment is built.
        this.homeState = homeState;
        resetIcons();
    }

    @Override
    public void onCountUpdate(int i) {
        // Converts the count to a Boolean before posting; a count of 3 posts true, which the
        // showBadge subscriber receives rather than the Integer subscriber bootToLogin.
        EventBus.getDefault().post(i > 0);
    }

    /**
     * Empty, as DrawerListener requires it; fragment swaps are driven by onDrawerStateChanged
     * instead.
     */
    @Override
    public void onDrawerClosed(View view) {

    }

    /**
     * Empty, as DrawerListener requires it.
     */
    @Override
    public void onDrawerSlide(View view, float v) {

    }
}
