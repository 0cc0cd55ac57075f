/*
 * Binds HomeActivity's layout to its fields and click handlers using ButterKnife's runtime
 * helpers. The constructor looks up each required view by id under one root view. It stores the
 * view either in an activity field or, for click targets, in a private field of this binding, and
 * attaches a debouncing listener that forwards the click to a named activity method. unbind
 * reverses this: it nulls every activity field it set, detaches every listener it attached, drops
 * its own references, and then lets the base binding clear its part. Binding needs the views to
 * exist under the root, and unbind may run only once.
 */
package com.lorlerel.manager.sections.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

/**
 * Extends the base activity binding, so the base class binds its own fields in super before any
 * home-screen view is looked up here.
 */
public class HomeActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The activity being bound, set in the constructor and cleared in unbind, where a null value
   * means the bindings are already cleared.
   */
  private HomeActivity target;

  /**
   * Each private View field here holds a view that got a click listener, kept so unbind can remove
   * that listener. All but the avatar and the select button are never handed to the activity as
   * fields.
   */
  private View profileAvatarView;

  private View pleaseSelectView;

  private View viewCollectionsView;

  private View editCollectionsView;

  /**
   * Holds the view with id edit, whose clicks go to editChannelClicked; the edit-collections
   * action has its own id, edit_collections.
   */
  private View editChannelView;

  private View usersView;

  /**
   * Holds the view with id change, wired to changeChannel.
   */
  private View changeView;

  private View customerProfilesView;

  private View companyProfileView;

  private View viewEmailsView;

  private View newEmailView;

  private View manageUsersView;

  private View accountUsageView;

  private View paymentsView;

  private View predictPromoteView;

  private View predictOrderView;

  private View customerTagsView;

  private View newCollectionView;

  private View newImportView;

  private View collectionsView;

  private View accountView;

  private View customersView;

  private View emailsView;

  private View viewImportsView;

  /**
   * Holds the view with id support, wired to supportClicked; the chat view further down calls
   * openSupport instead, so the two are separate handlers.
   */
  private View supportView;

  private View settingsView;

  private View mappingView;

  private View multirateView;

  private View ltttView;

  private View importsView;

  private View ringIQView;

  private View faqView;

  /**
   * Holds the view with id chat, the last listener set in the constructor and the last one removed
   * in unbind.
   */
  private View chatView;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole window. The
   * activity's content must already be in place, or the first required lookup throws.
   */
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds target using source as the root for every lookup. Each lookup is required: a missing id
   * throws IllegalStateException carrying the quoted description, and a view of another class
   * fails the cast. Any layout used here must therefore keep every id and view type listed below.
   */
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    // The base binding runs first and uses the same source root, so base fields are populated
    // before the home views.
    super(target, source);

    // Stored only for unbind. The listeners below capture the final parameter instead, so they
    // keep calling the activity until they are removed.
    this.target = target;

    // The drawer is bound as a field only, with no listener.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    // Reused holder for each view that needs both a lookup and a listener; its value is copied
    // into the matching private field before the next lookup overwrites it.
    View view;
    // The avatar is both a field and a click target. It is found once as a plain View, then cast
    // for the activity field, and the uncast reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.profileAvatar, "field 'profileAvatar' and method 'avatarClicked'");
    target.profileAvatar = Utils.castView(view, R.id.profileAvatar, "field 'profileAvatar'", SimpleDraweeView.class);
    profileAvatarView = view;
    // DebouncingOnClickListener drops a click that arrives before its enabled flag is reset on the
    // main thread after the previous click, so a fast double tap calls the handler once. The flag
    // is shared by all such listeners, so a tap on a second item in the same window is dropped
    // too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avatarClicked();
      }
    });
    // Display-only views: the name text and three notification images are bound without listeners.
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profileName, "field 'profileName'", WRTextView.class);
    target.chatNotification = Utils.findRequiredViewAsType(source, R.id.chatNotification, "field 'chatNotification'", ImageView.class);
    target.chatNotification1 = Utils.findRequiredViewAsType(source, R.id.chatNotification1, "field 'chatNotification1'", ImageView.class);
    target.lockNotification = Utils.findRequiredViewAsType(source, R.id.lockNotification, "field 'lockNotification'", ImageView.class);
    // The description names both handlers because this single listener calls two activity methods.
    view = Utils.findRequiredView(source, R.id.pleaseSelect, "field 'pleaseSelect', method 'channelsClicked', and method 'pleaseSelectPressed'");
    target.pleaseSelect = Utils.castView(view, R.id.pleaseSelect, "field 'pleaseSelect'", WRButton.class);
    pleaseSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The order is fixed: channelsClicked runs first and pleaseSelectPressed second on the
        // same click.
        target.channelsClicked();
        target.pleaseSelectPressed();
      }
    });
    // Container layouts for the menu groups, given to the activity as fields; none of them gets a
    // listener here.
    target.selectedLL = Utils.findRequiredViewAsType(source, R.id.selectedLL, "field 'selectedLL'", LinearLayout.class);
    target.collectionsLL = Utils.findRequiredViewAsType(source, R.id.collections_ll, "field 'collectionsLL'", LinearLayout.class);
    target.importsLL = Utils.findRequiredViewAsType(source, R.id.imports_ll, "field 'importsLL'", LinearLayout.class);
    target.ringiqLL = Utils.findRequiredViewAsType(source, R.id.ringiq_ll, "field 'ringiqLL'", LinearLayout.class);
    target.emailsLL = Utils.findRequiredViewAsType(source, R.id.emails_ll, "field 'emailsLL'", LinearLayout.class);
    target.itemsLL = Utils.findRequiredViewAsType(source, R.id.itemsLL, "field 'itemsLL'", LinearLayout.class);
    target.customersLL = Utils.findRequiredViewAsType(source, R.id.customers_ll, "field 'customersLL'", LinearLayout.class);
    target.supportLL = Utils.findRequiredViewAsType(source, R.id.support_ll, "field 'supportLL'", LinearLayout.class);
    // Menu icons bound only as fields; the clicks for these menu items are wired on separate ids
    // further down, not on the icons.
    target.collectionsIcon = Utils.findRequiredViewAsType(source, R.id.collections_icon, "field 'collectionsIcon'", ImageView.class);
    target.importsIcon = Utils.findRequiredViewAsType(source, R.id.imports_icon, "field 'importsIcon'", ImageView.class);
    target.customersIcon = Utils.findRequiredViewAsType(source, R.id.customers_icon, "field 'customersIcon'", ImageView.class);
    target.customerProfilesIcon = Utils.findRequiredViewAsType(source, R.id.customer_profiles_icon, "field 'customerProfilesIcon'", ImageView.class);
    target.supportIcon = Utils.findRequiredViewAsType(source, R.id.support_icon, "field 'supportIcon'", ImageView.class);
    target.settingsIcon = Utils.findRequiredViewAsType(source, R.id.settings_icon, "field 'settingsIcon'", ImageView.class);
    target.predictoIcon = Utils.findRequiredViewAsType(source, R.id.predicto_icon, "field 'predictoIcon'", ImageView.class);
    target.predictpIcon = Utils.findRequiredViewAsType(source, R.id.predictp_icon, "field 'predictpIcon'", ImageView.class);
    // Bound from the id customer_tags_icon, although the field is named tagsIcon.
    target.tagsIcon = Utils.findRequiredViewAsType(source, R.id.customer_tags_icon, "field 'tagsIcon'", ImageView.class);
    // Bound from emails_view_icon into viewEmailIcon; the matching click target is emails_view.
    target.viewEmailIcon = Utils.findRequiredViewAsType(source, R.id.emails_view_icon, "field 'viewEmailIcon'", ImageView.class);
    target.emailsIcon = Utils.findRequiredViewAsType(source, R.id.emails_icon, "field 'emailsIcon'", ImageView.class);
    target.ringIQIcon = Utils.findRequiredViewAsType(source, R.id.ringiq_icon, "field 'ringIQIcon'", ImageView.class);
    target.mappingIcon = Utils.findRequiredViewAsType(source, R.id.mapping_icon, "field 'mappingIcon'", ImageView.class);
    target.multirateIcon = Utils.findRequiredViewAsType(source, R.id.multirate_icon, "field 'multirateIcon'", ImageView.class);
    target.ltttIcon = Utils.findRequiredViewAsType(source, R.id.lttt_icon, "field 'ltttIcon'", ImageView.class);
    target.viewCollectionsIcon = Utils.findRequiredViewAsType(source, R.id.view_collections_icon, "field 'viewCollectionsIcon'", ImageView.class);
    // These two are cast to WRTextView, so the layout must use that class at these ids or the cast
    // throws.
    target.viewCollectionsText = Utils.findRequiredViewAsType(source, R.id.view_collections_text, "field 'viewCollectionsText'", WRTextView.class);
    target.editCollectionsText = Utils.findRequiredViewAsType(source, R.id.edit_collections_text, "field 'editCollectionsText'", WRTextView.class);
    target.viewImportsIcon = Utils.findRequiredViewAsType(source, R.id.view_imports_icon, "field 'viewImportsIcon'", ImageView.class);
    target.editCollectionsIcon = Utils.findRequiredViewAsType(source, R.id.edit_collections_icon, "field 'editCollectionsIcon'", ImageView.class);
    target.newCollectionIcon = Utils.findRequiredViewAsType(source, R.id.new_collection_icon, "field 'newCollectionIcon'", ImageView.class);
    // The account group's container and icons, again fields without listeners.
    target.accountLL = Utils.findRequiredViewAsType(source, R.id.account_ll, "field 'accountLL'", LinearLayout.class);
    target.accountIcon = Utils.findRequiredViewAsType(source, R.id.account_icon, "field 'accountIcon'", ImageView.class);
    target.companyProfileIcon = Utils.findRequiredViewAsType(source, R.id.company_profile_icon, "field 'companyProfileIcon'", ImageView.class);
    target.manageUsersIcon = Utils.findRequiredViewAsType(source, R.id.manage_users_icon, "field 'manageUsersIcon'", ImageView.class);
    target.accountUsageIcon = Utils.findRequiredViewAsType(source, R.id.account_usage_icon, "field 'accountUsageIcon'", ImageView.class);
    target.paymentsIcon = Utils.findRequiredViewAsType(source, R.id.payments_icon, "field 'paymentsIcon'", ImageView.class);
    // From here on each view is a click target only. It is not handed to the activity; it is
    // stored privately and wired to exactly one activity method.
    view = Utils.findRequiredView(source, R.id.view_collections, "method 'viewCollectionsClicked'");
    viewCollectionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewCollectionsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_collections, "method 'editCollectionsClicked'");
    editCollectionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editCollectionsClicked();
      }
    });
    // The id edit maps to editChannelClicked.
    view = Utils.findRequiredView(source, R.id.edit, "method 'editChannelClicked'");
    editChannelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editChannelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.users, "method 'usersClicked'");
    usersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.usersClicked();
      }
    });
    // The id change maps to changeChannel, not to a method named after the id.
    view = Utils.findRequiredView(source, R.id.change, "method 'changeChannel'");
    changeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeChannel();
      }
    });
    // customer_profiles also has a field icon above (customerProfilesIcon); only this view, not
    // the icon, receives clicks.
    view = Utils.findRequiredView(source, R.id.customer_profiles, "method 'customerProfilesClicked'");
    customerProfilesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customerProfilesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.company_profile, "method 'companyProfileClicked'");
    companyProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.companyProfileClicked();
      }
    });
    // emails_view and emails_new map to viewEmailsClicked and newEmailClicked; the plain emails id
    // further down maps to emailsClicked.
    view = Utils.findRequiredView(source, R.id.emails_view, "method 'viewEmailsClicked'");
    viewEmailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewEmailsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.emails_new, "method 'newEmailClicked'");
    newEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newEmailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.manage_users, "method 'manageUsersClicked'");
    manageUsersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageUsersClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_usage, "method 'accountUsageClicked'");
    accountUsageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accountUsageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.payments, "method 'paymentsClicked'");
    paymentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentsClicked();
      }
    });
    // predictp goes to predictPromoteClicked and predicto goes to predictOrderClicked, matching
    // predictpIcon and predictoIcon above.
    view = Utils.findRequiredView(source, R.id.predictp, "method 'predictPromoteClicked'");
    predictPromoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.predictPromoteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.predicto, "method 'predictOrderClicked'");
    predictOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.predictOrderClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.customer_tags, "method 'customerTagsClicked'");
    customerTagsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customerTagsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_collection, "method 'newCollectionClicked'");
    newCollectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newCollectionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_import, "method 'newImportClicked'");
    newImportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newImportClicked();
      }
    });
    // The collections id is separate from collections_ll and collections_icon, so only taps on
    // this view reach collectionsClicked. The same split holds for account, customers, emails,
    // imports and support.
    view = Utils.findRequiredView(source, R.id.collections, "method 'collectionsClicked'");
    collectionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collectionsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account, "method 'accountClicked'");
    accountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accountClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.customers, "method 'customersClicked'");
    customersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customersClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.emails, "method 'emailsClicked'");
    emailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_imports, "method 'viewImportsClicked'");
    viewImportsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewImportsClicked();
      }
    });
    // The support id calls supportClicked, while chat at the end calls openSupport.
    view = Utils.findRequiredView(source, R.id.support, "method 'supportClicked'");
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.supportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "method 'settingsClicked'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.mapping, "method 'mappingClicked'");
    mappingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mappingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.multirate, "method 'multirateClicked'");
    multirateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.multirateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lttt, "method 'ltttClicked'");
    ltttView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ltttClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.imports, "method 'importsClicked'");
    importsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.importsClicked();
      }
    });
    // ringiq calls ringIQClicked; the ringiq_ll container and ringiq_icon above have no listeners.
    view = Utils.findRequiredView(source, R.id.ringiq, "method 'ringIQClicked'");
    ringIQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ringIQClicked();
      }
    });
    // faq and chat are the last two targets, and each calls an open method rather than a Clicked
    // one.
    view = Utils.findRequiredView(source, R.id.faq, "method 'openFAQ'");
    faqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFAQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat, "method 'openSupport'");
    chatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSupport();
      }
    });
  }

  /**
   * At most one call is allowed. The null check on target turns a second call into an
   * IllegalStateException instead of dereferencing the already-nulled view fields below.
   */
  @Override
  public void unbind() {
    // Copies target to a local before clearing the field, so any later call sees the bindings as
    // cleared while this call can still reach the activity.
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every activity field the constructor set, including the avatar and select button, so
    // the activity holds no bound views after this point.
    target.drawerLayout = null;
    target.profileAvatar = null;
    target.profileName = null;
    target.chatNotification = null;
    target.chatNotification1 = null;
    target.lockNotification = null;
    target.pleaseSelect = null;
    target.selectedLL = null;
    target.collectionsLL = null;
    target.importsLL = null;
    target.ringiqLL = null;
    target.emailsLL = null;
    target.itemsLL = null;
    target.customersLL = null;
    target.supportLL = null;
    target.collectionsIcon = null;
    target.importsIcon = null;
    target.customersIcon = null;
    target.customerProfilesIcon = null;
    target.supportIcon = null;
    target.settingsIcon = null;
    target.predictoIcon = null;
    target.predictpIcon = null;
    target.tagsIcon = null;
    target.viewEmailIcon = null;
    target.emailsIcon = null;
    target.ringIQIcon = null;
    target.mappingIcon = null;
    target.multirateIcon = null;
    target.ltttIcon = null;
    target.viewCollectionsIcon = null;
    target.viewCollectionsText = null;
    target.editCollectionsText = null;
    target.viewImportsIcon = null;
    target.editCollectionsIcon = null;
    target.newCollectionIcon = null;
    target.accountLL = null;
    target.accountIcon = null;
    target.companyProfileIcon = null;
    target.manageUsersIcon = null;
    target.accountUsageIcon = null;
    target.paymentsIcon = null;

    // Each listener is removed before its view reference is dropped. The listeners hold the
    // activity through the captured constructor parameter, so left attached they would keep
    // forwarding clicks and keep the activity reachable from its views. None of these fields is
    // null-checked, because the constructor sets each one or throws.
    profileAvatarView.setOnClickListener(null);
    profileAvatarView = null;
    pleaseSelectView.setOnClickListener(null);
    pleaseSelectView = null;
    viewCollectionsView.setOnClickListener(null);
    viewCollectionsView = null;
    editCollectionsView.setOnClickListener(null);
    editCollectionsView = null;
    editChannelView.setOnClickListener(null);
    editChannelView = null;
    usersView.setOnClickListener(null);
    usersView = null;
    changeView.setOnClickListener(null);
    changeView = null;
    customerProfilesView.setOnClickListener(null);
    customerProfilesView = null;
    companyProfileView.setOnClickListener(null);
    companyProfileView = null;
    viewEmailsView.setOnClickListener(null);
    viewEmailsView = null;
    newEmailView.setOnClickListener(null);
    newEmailView = null;
    manageUsersView.setOnClickListener(null);
    manageUsersView = null;
    accountUsageView.setOnClickListener(null);
    accountUsageView = null;
    paymentsView.setOnClickListener(null);
    paymentsView = null;
    predictPromoteView.setOnClickListener(null);
    predictPromoteView = null;
    predictOrderView.setOnClickListener(null);
    predictOrderView = null;
    customerTagsView.setOnClickListener(null);
    customerTagsView = null;
    newCollectionView.setOnClickListener(null);
    newCollectionView = null;
    newImportView.setOnClickListener(null);
    newImportView = null;
    collectionsView.setOnClickListener(null);
    collectionsView = null;
    accountView.setOnClickListener(null);
    accountView = null;
    customersView.setOnClickListener(null);
    customersView = null;
    emailsView.setOnClickListener(null);
    emailsView = null;
    viewImportsView.setOnClickListener(null);
    viewImportsView = null;
    supportView.setOnClickListener(null);
    supportView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    mappingView.setOnClickListener(null);
    mappingView = null;
    multirateView.setOnClickListener(null);
    multirateView = null;
    ltttView.setOnClickListener(null);
    ltttView = null;
    importsView.setOnClickListener(null);
    importsView = null;
    ringIQView.setOnClickListener(null);
    ringIQView = null;
    faqView.setOnClickListener(null);
    faqView = null;
    chatView.setOnClickListener(null);
    chatView = null;

    // The base binding is unbound last, after the home fields and listeners are cleared.
    super.unbind();
  }
}
