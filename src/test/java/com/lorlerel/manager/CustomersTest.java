package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerParameter;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.models.LocCollection;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.RecWine;
import com.lorlerel.manager.models.RecsFilter;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.accounts.SubscriptionTools;
import com.lorlerel.manager.sections.channels.ChannelsTools;
import com.lorlerel.manager.sections.customers.parameters.ParametersActivity;
import com.lorlerel.manager.sections.customers.parameters.ParametersDialog;
import com.lorlerel.manager.sections.customers.preferences.PreferencesActivity;
import com.lorlerel.manager.sections.customers.preferences.PreferencesFragment;
import com.lorlerel.manager.sections.customers.preferences.preferencestyle.PreferenceStyleDialog;
import com.lorlerel.manager.sections.customers.preferences.preferencestyle.PreferenceStyleFragment;
import com.lorlerel.manager.sections.customers.profile.ProfileActivity;
import com.lorlerel.manager.sections.customers.profiles.ProfilesFragment;
import com.lorlerel.manager.sections.customers.purchases.PurchasesActivity;
import com.lorlerel.manager.sections.customers.recs.GetRecsActivity;
import com.lorlerel.manager.sections.customers.recs.GetRecsFragment;
import com.lorlerel.manager.sections.customers.recs.RecommendationActivity;
import com.lorlerel.manager.sections.customers.recs.locationlist.LocationListActivity;
import com.lorlerel.manager.sections.customers.tags.CustomerTagsDialog;
import com.lorlerel.manager.sections.customers.tags.CustomerTagsFragment;
import com.lorlerel.manager.sections.customers.tags.CustomerTagsPresenter;
import com.lorlerel.manager.sections.customers.willthey.WillTheyActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailActivity;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextShortDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * J35-J40: customers and their profiles, purchase history, tags (parameters), preference profile, recommendations,
 * "will they like it" and the channel's tag keys. The static helpers also serve PredictTest.
 */
public class CustomersTest extends AppTest {

    /** Statics the app keeps across tests in one JVM (preferences, singletons, caches): start as a new process would. */
    @Before
    public void freshState() throws Exception {
        resetStatics();
    }

    /** Lets the app's worker threads finish before the next test starts. */
    @After
    public void settle() {
        waitFor("the app's background work", CustomersTest::appIdle);
    }

    static void resetStatics() throws Exception {
        setStatic(Tools.class, "sharedPreferences", null);
        setStatic(Tools.class, "user", null);
        setStatic(ChannelsTools.class, "channelsTools", null);
        setStatic(SubscriptionTools.class, "subscriptionTools", null);
        setStatic(CustomerTagsPresenter.class, "calledCountMap", new HashMap<Long, Boolean>());
        setStatic(CustomerTagsPresenter.class, "finishedCallMap", new HashMap<Long, Integer>());
    }

    static boolean appIdle() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.lorlerel.manager.")) return false;
            }
        }
        return true;
    }

    /**
     * Opens a drawer entry as a user does: the section, then the entry. The entry closes the drawer; its closing
     * motion (which Robolectric does not animate) is reported to the activity as the drawer would report it.
     */
    static void drawer(AppTest test, HomeActivity home, int section, int entry) {
        home.findViewById(section).performClick();
        test.idle();
        home.findViewById(entry).performClick();
        home.onDrawerStateChanged(DrawerLayout.STATE_SETTLING);
        test.idle();
    }

    static int count(RecyclerView list, Class<?> type) {
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) n++;
        }
        return n;
    }

    static <T> int position(RecyclerView list, Class<T> type, Predicate<T> which) {
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item) && which.test(type.cast(item))) return i;
        }
        return -1;
    }

    /** Taps the row of a list whose item matches once the list shows it, on the row's view with the given id (0: the row). */
    static <T> void tapIn(AppTest test, RecyclerView list, Class<T> type, Predicate<T> which, int viewId) {
        test.waitFor("a " + type.getSimpleName() + " row", () -> {
            int at = position(list, type, which);
            if (at >= 0) list.scrollToPosition(at);
            return at >= 0 && list.findViewHolderForAdapterPosition(at) != null;
        });
        View row = list.findViewHolderForAdapterPosition(position(list, type, which)).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        test.idle();
    }

    /** Whether the screen shows a snackbar with the message. */
    static boolean snackbar(Activity activity, int message) {
        return holdsText(activity.getWindow().getDecorView(), activity.getString(message));
    }

    private static boolean holdsText(View view, String text) {
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holdsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void drawer(HomeActivity home, int section, int entry) {
        drawer(this, home, section, entry);
    }

    private <T> void tapIn(RecyclerView list, Class<T> type, Predicate<T> which, int viewId) {
        tapIn(this, list, type, which, viewId);
    }

    private <T> T tap(RecyclerView list, Class<T> type, Predicate<T> which) {
        tapIn(list, type, which, 0);
        return type.cast(((BaseAdapter) list.getAdapter()).getItem(position(list, type, which)));
    }

    private RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    @SuppressWarnings("unchecked")
    private <T extends DialogFragment> T dialog(FragmentManager manager, Class<T> type) {
        waitFor(type.getSimpleName(), () -> manager.findFragmentByTag(type.getSimpleName()) != null);
        idle();
        return (T) manager.findFragmentByTag(type.getSimpleName());
    }

    private String parameter(long customerId, long keyId) {
        for (JsonObject p : store.where("customer_parameters", "customer_id", customerId)) {
            if (p.get("key_id").getAsLong() == keyId) return p.get("value").getAsString();
        }
        return null;
    }

    /** Picks the entry with the given text in a SelectItemDialog, as a tap on its row. */
    private void pick(SelectItemDialog dialog, String text) {
        ListView items = dialog.getView().findViewById(R.id.vintage_listview);
        @SuppressWarnings("unchecked")
        int at = ((ArrayAdapter<String>) items.getAdapter()).getPosition(text);
        items.performItemClick(items.getAdapter().getView(at, null, items), at, at);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The wines a recommendation screen lists. */
    private List<String> recommended(RecommendationActivity recommendation) {
        List<String> names = new ArrayList<>();
        BaseAdapter adapter = (BaseAdapter) list(recommendation).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof RecWine) names.add(((RecWine) adapter.getItem(i)).getWine().getName());
        }
        return names;
    }

    /** Customer profiles from the drawer, the home screen at the channel's customers. */
    private ProfileActivity openProfile(HomeActivity home, String search, long customerId) throws Exception {
        drawer(home, R.id.customers, R.id.customer_profiles);
        waitFor("customer profiles", () -> homeFragment(home) instanceof ProfilesFragment);
        RecyclerView customers = homeFragment(home).getView().findViewById(R.id.recycler_view);
        waitFor("all customers", () -> count(customers, Customer.class) == 4);
        ((EditText) homeFragment(home).getView().findViewById(R.id.search_view)).setText(search);
        waitFor("search results", () -> count(customers, Customer.class) == 1);
        tap(customers, Customer.class, c -> c.getId() == customerId);
        return nextOf(ProfileActivity.class);
    }

    @Test
    public void browseSearchOpenProfileAndPurchasedWine() throws Exception {
        HomeActivity home = openChannel();
        ProfileActivity profile = openProfile(home, "Maya", 501);
        assertEquals("mchen", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        DBHelper.getInstance().openDatabase();
        ArrayList<Customer> saved = DBHelper.getInstance().getCustomers(CHANNEL);
        DBHelper.getInstance().closeDatabase();
        assertEquals(4, saved.size());

        profile.findViewById(R.id.history).performClick();
        PurchasesActivity purchases = nextOf(PurchasesActivity.class);
        Tag bought = tap(list(purchases), Tag.class, t -> t.getVintageId() == 203);
        assertEquals("Sancerre Les Caillottes", bought.getVintage().getWine().getName());

        // The tap opens the wine's detail screen for that wine (the screen itself shows only wines of a collection).
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WineDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(102, opened.getLongExtra("wine_id", 0));
    }

    @Test
    public void addEditAndDeleteCustomerParameters() throws Exception {
        ProfileActivity profile = openProfile(openChannel(), "Maya", 501);
        profile.findViewById(R.id.tags).performClick();
        ParametersActivity parameters = nextOf(ParametersActivity.class);
        Fragment fragment = parameters.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rows = list(parameters);
        waitFor("Maya's tags", () -> count(rows, CustomerParameter.class) == 2);

        // Add: the + button, a name from the channel's tag keys, a value.
        shadowOf(parameters).clickMenuItem(R.id.action_add);
        ParametersDialog add = dialog(fragment.getChildFragmentManager(), ParametersDialog.class);
        add.name.findViewById(R.id.wrbutton_button).performClick();
        pick(dialog(add.getChildFragmentManager(), SelectItemDialog.class), "Preferred contact");
        add.value.setText("Email");
        add.getView().findViewById(R.id.save_button_ct).performClick();
        waitFor("added tag", () -> count(rows, CustomerParameter.class) == 3);
        assertEquals("Email", parameter(501, 603));

        // Edit the wine club value.
        tapIn(rows, CustomerParameter.class, p -> p.getId() == 611, R.id.edit);
        ParametersDialog edit = dialog(fragment.getChildFragmentManager(), ParametersDialog.class);
        assertEquals("Wine club", edit.name.getText());
        edit.value.setText("no");
        edit.getView().findViewById(R.id.save_button_ct).performClick();
        waitFor("edited tag", () -> "no".equals(parameter(501, 602)));

        // Delete the birthday month, confirming.
        tapIn(rows, CustomerParameter.class, p -> p.getId() == 613, R.id.trash);
        ConfirmationDialog confirm = dialog(fragment.getChildFragmentManager(), ConfirmationDialog.class);
        confirm.getView().findViewById(R.id.affirmativeButton).performClick();
        waitFor("deleted tag", () -> count(rows, CustomerParameter.class) == 2);
        assertNull(store.get("customer_parameters", 613));
        assertEquals(-1, position(rows, CustomerParameter.class, p -> p.getId() == 613));
    }

    @Test
    public void customerParameterWithoutValueIsRefused() throws Exception {
        ProfileActivity profile = openProfile(openChannel(), "Maya", 501);
        profile.findViewById(R.id.tags).performClick();
        ParametersActivity parameters = nextOf(ParametersActivity.class);
        Fragment fragment = parameters.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor("Maya's tags", () -> count(list(parameters), CustomerParameter.class) == 2);
        tapIn(list(parameters), CustomerParameter.class, p -> p.getId() == 611, R.id.edit);
        ParametersDialog edit = dialog(fragment.getChildFragmentManager(), ParametersDialog.class);
        edit.value.setText("");
        edit.getView().findViewById(R.id.save_button_ct).performClick();
        waitFor("error message", () -> snackbar(parameters, R.string.please_enter_valid_entry));
        assertEquals("yes", parameter(501, 602));
    }

    @Test
    public void customerTagKeysWithCountsAndAddOne() throws Exception {
        HomeActivity home = openChannel();
        drawer(home, R.id.customers, R.id.customer_tags);
        waitFor("customer tags", () -> homeFragment(home) instanceof CustomerTagsFragment);
        Fragment fragment = homeFragment(home);
        RecyclerView keys = fragment.getView().findViewById(R.id.recycler_view);
        waitFor("tag keys", () -> count(keys, CustomerTag.class) == 3);
        int club = position(keys, CustomerTag.class, t -> t.getId() == 602);
        waitFor("wine club count", () -> {
            RecyclerView.ViewHolder row = keys.findViewHolderForAdapterPosition(club);
            return row != null && (app.getString(R.string.used) + ": 3").equals(((TextView) row.itemView.findViewById(R.id.count)).getText().toString());
        });

        shadowOf(home).clickMenuItem(R.id.action_add);
        CustomerTagsDialog add = dialog(fragment.getChildFragmentManager(), CustomerTagsDialog.class);
        add.name.setText("Allergies");
        add.description.setText("Foods to avoid");
        add.getView().findViewById(R.id.save_button_ct).performClick();
        waitFor("new tag key", () -> count(keys, CustomerTag.class) == 4);
        JsonObject saved = null;
        for (JsonObject key : store.all("customer_parameter_keys")) {
            if ("Allergies".equals(key.get("name").getAsString())) saved = key;
        }
        assertEquals("Foods to avoid", saved.get("description").getAsString());
        assertEquals(CHANNEL, saved.get("channel_id").getAsLong());
    }

    @Test
    public void customerTagKeyWithoutNameIsRefused() throws Exception {
        HomeActivity home = openChannel();
        drawer(home, R.id.customers, R.id.customer_tags);
        waitFor("customer tags", () -> homeFragment(home) instanceof CustomerTagsFragment);
        Fragment fragment = homeFragment(home);
        waitFor("tag keys", () -> count(fragment.getView().findViewById(R.id.recycler_view), CustomerTag.class) == 3);
        shadowOf(home).clickMenuItem(R.id.action_add);
        CustomerTagsDialog add = dialog(fragment.getChildFragmentManager(), CustomerTagsDialog.class);
        add.description.setText("No name given");
        add.getView().findViewById(R.id.save_button_ct).performClick();
        waitFor("error message", () -> snackbar(home, R.string.please_enter_valid_entry));
        assertEquals(3, store.where("customer_parameter_keys", "channel_id", CHANNEL).size());
    }

    @Test
    public void preferenceProfileByWineTypeAndSuggestionsForAStyle() throws Exception {
        ProfileActivity profile = openProfile(openChannel(), "Maya", 501);
        profile.findViewById(R.id.preferences).performClick();
        PreferencesActivity preferences = nextOf(PreferencesActivity.class);
        PreferencesFragment fragment = (PreferencesFragment) preferences.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor("wine type tabs", () -> fragment.pager.getAdapter() != null);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < fragment.pager.getAdapter().getCount(); i++) tabs.add(fragment.pager.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList(WineType.RED.getDisplayName(), WineType.WHITE.getDisplayName(), WineType.SPARKLING.getDisplayName()), tabs);

        // The red tab: Maya's two red styles; tap one for its dialog, then ask for suggestions.
        PreferenceStyleFragment red = null;
        for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
            if (page instanceof PreferenceStyleFragment && page.getArguments().getSerializable("wineType") == WineType.RED) {
                red = (PreferenceStyleFragment) page;
            }
        }
        RecyclerView styles = red.getView().findViewById(R.id.recycler_view);
        waitFor("red styles", () -> count(styles, PreferenceStyle.class) == 2);
        tap(styles, PreferenceStyle.class, p -> p.getStyle().getId() == 85);
        PreferenceStyleDialog style = dialog(red.getChildFragmentManager(), PreferenceStyleDialog.class);
        assertEquals("Bold Structured Red", text(style.getView(), R.id.dialog_title));
        // The dialog's setupLayout keeps its suggestions/conflicts panels hidden (first-commit code, left as is);
        // the panel's own click handler is driven here.
        style.getView().findViewById(R.id.suggestions).performClick();

        RecommendationActivity suggestions = nextOf(RecommendationActivity.class);
        assertEquals("Bold Structured Red", suggestions.title.getText().toString());
        assertEquals(Arrays.asList("Barossa Shiraz"), recommended(suggestions));
    }

    @Test
    public void recommendationsForACustomerFromAnInventory() throws Exception {
        ProfileActivity profile = openProfile(openChannel(), "Maya", 501);
        profile.findViewById(R.id.recs).performClick();
        GetRecsActivity getRecs = nextOf(GetRecsActivity.class);
        GetRecsFragment fragment = (GetRecsFragment) getRecs.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor("recommendation form", () -> fragment.filterTable.getAdapter() != null);

        fragment.typeButtonView.performClick();
        pick(dialog(fragment.getChildFragmentManager(), SelectItemDialog.class), WineType.RED.getDisplayName());
        fragment.getView().findViewById(R.id.addFilter).performClick();
        pick(dialog(fragment.getChildFragmentManager(), SelectItemDialog.class), app.getString(R.string.inventory));
        Intent request = shadowOf(getRecs).peekNextStartedActivityForResult().intent;
        LocationListActivity inventories = nextOf(LocationListActivity.class);
        tap(inventories.recyclerView, LocCollection.class, c -> c.getCollection().getId() == COLLECTION);
        assertTrue(inventories.isFinishing());
        shadowOf(getRecs).receiveResult(request, shadowOf(inventories).getResultCode(), shadowOf(inventories).getResultIntent());
        idle();
        assertEquals(1, count(fragment.filterTable, RecsFilter.class));

        fragment.getRecsButton.performClick();
        RecommendationActivity recommendation = nextOf(RecommendationActivity.class);
        assertEquals("Earthy Savory Red", recommendation.title.getText().toString());
        assertEquals(Arrays.asList("Rioja Reserva"), recommended(recommendation));
    }

    @Test
    public void recommendationsNeedAWineType() throws Exception {
        ProfileActivity profile = openProfile(openChannel(), "Maya", 501);
        profile.findViewById(R.id.recs).performClick();
        GetRecsActivity getRecs = nextOf(GetRecsActivity.class);
        GetRecsFragment fragment = (GetRecsFragment) getRecs.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor("recommendation form", () -> fragment.filterTable.getAdapter() != null);
        fragment.getRecsButton.performClick();
        waitFor("error message", () -> snackbar(getRecs, R.string.please_select_type));
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(RecommendationActivity.class.getName()));
        }
    }

    @Test
    public void willTheyLikeAWine() throws Exception {
        ProfileActivity profile = openProfile(openChannel(), "Maya", 501);
        profile.findViewById(R.id.willThey).performClick();
        WillTheyActivity willThey = nextOf(WillTheyActivity.class);
        Fragment fragment = willThey.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((EditText) fragment.getView().findViewById(R.id.search_view)).setText("Rioja");
        tap(fragment.getView().findViewById(R.id.recycler_view), Wine.class, w -> w.getId() == 107);
        pick(dialog(fragment.getChildFragmentManager(), SelectItemDialog.class), "2016");
        DisplayTextShortDialog answer = dialog(fragment.getChildFragmentManager(), DisplayTextShortDialog.class);
        assertEquals("So-so", text(answer.getView(), R.id.dialog_title));
        assertEquals("Based on 4 ratings, Maya Chen would probably rate Rioja Reserva 2.5 out of 4.", text(answer.getView(), R.id.dialog_text));
    }
}
