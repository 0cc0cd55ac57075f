/*
 * Walks through a channel's customer screens. It covers searching profiles, following a purchase
 * to its wine's details, adding, editing and deleting a customer's parameters, the channel's tag
 * keys, the preference profile by wine type, recommendation requests with inventory and food
 * filters, and the will-they-like-it answer. Most tests start with openProfile, which opens the
 * customers list from the drawer, searches, taps one customer, and then follows each screen
 * through nextOf or a dialog helper. Pickers the recommendation form starts for a result are
 * finished in the test, and their result is handed back with handBack. Results are checked both on
 * screen and in the store's records.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerParameter;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.models.Food;
import com.lorlerel.manager.models.LocCollection;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.RecWine;
import com.lorlerel.manager.models.RecsFilter;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.models.WineType;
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
import com.lorlerel.manager.sections.customers.recs.stylefood.RecFoodFragment;
import com.lorlerel.manager.sections.customers.recs.stylefood.StyleFoodActivity;
import com.lorlerel.manager.sections.customers.tags.CustomerTagsDialog;
import com.lorlerel.manager.sections.customers.tags.CustomerTagsFragment;
import com.lorlerel.manager.sections.customers.willthey.WillTheyActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailActivity;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextShortDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Customers and their profiles, purchase history, tags (parameters), preference profile, recommendations,
 * "will they like it" and the channel's tag keys.
 */
public class CustomersTest extends AppTest {

    private RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Value of the customer's parameter for the given key, found by scanning the customer's
     * records in the store. It is null when the customer has no parameter for that key.
     */
    private String parameter(long customerId, long keyId) {
        for (JsonObject p : store.where("customer_parameters", "customer_id", customerId)) {
            if (p.get("key_id").getAsLong() == keyId) return p.get("value").getAsString();
        }
        return null;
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
        tapRow(customers, Customer.class, c -> c.getId() == customerId);
        return nextOf(ProfileActivity.class);
    }

    @Test
    public void browseSearchOpenProfileAndPurchasedWine() throws Exception {
        // No collection's wine has been opened yet.
        HomeActivity home = openChannel();
        ProfileActivity profile = openProfile(home, "Maya", 501);
        assertEquals("mchen", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        // Opening the profiles also saved the channel's four customers in the local database. The
        // open/close pair wraps the read.
        DBHelper.getInstance().openDatabase();
        ArrayList<Customer> saved = DBHelper.getInstance().getCustomers(CHANNEL);
        DBHelper.getInstance().closeDatabase();
        assertEquals(4, saved.size());

        profile.findViewById(R.id.history).performClick();
        PurchasesActivity purchases = nextOf(PurchasesActivity.class);
        // tapRow returns the item of the row it tapped, here the tag for vintage 203.
        Tag bought = tapRow(list(purchases), Tag.class, t -> t.getVintageId() == 203);
        assertEquals("Sancerre Les Caillottes", bought.getVintage().getWine().getName());

        // The tap opens the purchased wine's details, a single page.
        WineDetailActivity detail = nextOf(WineDetailActivity.class);
        idle();
        // WineDetailActivity keeps its wines in a static list indexed by pager page. The current
        // page must be wine 102.
        assertEquals(102, WineDetailActivity.wines.get(detail.pager.getCurrentItem()).getId());
        assertEquals("Sancerre Les Caillottes", detail.title.getText().toString());
        // A single page: the detail screen holds only the purchased wine.
        assertEquals(1, detail.getTotalWineCount());
    }

    /** Maya's profile -> Tags, once her two tags are listed. */
    private ParametersActivity openMayasParameters() throws Exception {
        ProfileActivity profile = openProfile(openChannel(), "Maya", 501);
        profile.findViewById(R.id.tags).performClick();
        ParametersActivity parameters = nextOf(ParametersActivity.class);
        // Customer 501 starts with two parameters, 611 (key 602, value yes) and 613, which the
        // tests below edit and delete.
        waitFor("Maya's tags", () -> count(list(parameters), CustomerParameter.class) == 2);
        return parameters;
    }

    @Test
    public void addEditAndDeleteCustomerParameters() throws Exception {
        ParametersActivity parameters = openMayasParameters();
        Fragment fragment = parameters.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rows = list(parameters);

        // Add: the + button, a name from the channel's tag keys, a value.
        shadowOf(parameters).clickMenuItem(R.id.action_add);
        ParametersDialog add = dialog(fragment.getChildFragmentManager(), ParametersDialog.class);
        add.name.findViewById(R.id.wrbutton_button).performClick();
        pick(add.getChildFragmentManager(), "Preferred contact");
        add.value.setText("Email");
        add.getView().findViewById(R.id.save_button_ct).performClick();
        waitFor("added tag", () -> count(rows, CustomerParameter.class) == 3);
        // The picked key is 603, so the new record links customer 501 to key 603 with the typed
        // value.
        assertEquals("Email", parameter(501, 603));

        // Edit the wine club value.
        tapIn(rows, CustomerParameter.class, p -> p.getId() == 611, R.id.edit);
        ParametersDialog edit = dialog(fragment.getChildFragmentManager(), ParametersDialog.class);
        assertEquals("Wine club", edit.name.getText());
        edit.value.setText("no");
        edit.getView().findViewById(R.id.save_button_ct).performClick();
        // The stored value for key 602 changes from yes to no.
        waitFor("edited tag", () -> "no".equals(parameter(501, 602)));

        // Delete the birthday month, confirming.
        tapIn(rows, CustomerParameter.class, p -> p.getId() == 613, R.id.trash);
        ConfirmationDialog confirm = dialog(fragment.getChildFragmentManager(), ConfirmationDialog.class);
        // Only the affirmative button deletes. The record then disappears from both the store and
        // the list.
        confirm.getView().findViewById(R.id.affirmativeButton).performClick();
        waitFor("deleted tag", () -> count(rows, CustomerParameter.class) == 2);
        assertNull(store.get("customer_parameters", 613));
        assertEquals(-1, rowOf(rows, CustomerParameter.class, p -> p.getId() == 613));
    }

    @Test
    public void customerParameterWithoutValueIsRefused() throws Exception {
        ParametersActivity parameters = openMayasParameters();
        Fragment fragment = parameters.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tapIn(list(parameters), CustomerParameter.class, p -> p.getId() == 611, R.id.edit);
        ParametersDialog edit = dialog(fragment.getChildFragmentManager(), ParametersDialog.class);
        // An empty value is refused with a snackbar, and the stored yes for key 602 stays.
        edit.value.setText("");
        edit.getView().findViewById(R.id.save_button_ct).performClick();
        waitForSnackbar(parameters, R.string.please_enter_valid_entry);
        assertEquals("yes", parameter(501, 602));
    }

    @Test
    public void customerTagKeysWithCountsAndAddOne() throws Exception {
        HomeActivity home = openChannel();
        drawer(home, R.id.customers, R.id.customer_tags);
        waitFor("customer tags", () -> homeFragment(home) instanceof CustomerTagsFragment);
        Fragment fragment = homeFragment(home);
        RecyclerView keys = fragment.getView().findViewById(R.id.recycler_view);
        // The channel starts with three tag keys.
        waitFor("tag keys", () -> count(keys, CustomerTag.class) == 3);
        int club = rowOf(keys, CustomerTag.class, t -> t.getId() == 602);
        // The count label reads the used string, a colon and the number of customers with that
        // key, which is 3 for key 602. The row's view holder may not be bound at first, so the
        // wait allows null.
        waitFor("wine club count", () -> {
            RecyclerView.ViewHolder row = keys.findViewHolderForAdapterPosition(club);
            return row != null && (app.getString(R.string.used) + ": 3").equals(((TextView) row.itemView.findViewById(R.id.count)).getText().toString());
        });

        shadowOf(home).clickMenuItem(R.id.action_add);
        CustomerTagsDialog add = dialog(fragment.getChildFragmentManager(), CustomerTagsDialog.class);
        // Name and description are saved on a new key for the current channel, making four.
        add.name.setText("Allergies");
        add.description.setText("Foods to avoid");
        add.getView().findViewById(R.id.save_button_ct).performClick();
        waitFor("new tag key", () -> count(keys, CustomerTag.class) == 4);
        // Scans every key for the one named Allergies. If none was saved, saved stays null and the
        // assert below fails.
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
        // Only a description is given. The name is required, so a snackbar appears and the channel
        // keeps its three keys.
        add.description.setText("No name given");
        add.getView().findViewById(R.id.save_button_ct).performClick();
        waitForSnackbar(home, R.string.please_enter_valid_entry);
        assertEquals(3, store.where("customer_parameter_keys", "channel_id", CHANNEL).size());
    }

    @Test
    public void preferenceProfileByWineTypeAndSuggestionsForAStyle() throws Exception {
        ProfileActivity profile = openProfile(openChannel(), "Maya", 501);
        profile.findViewById(R.id.preferences).performClick();
        PreferencesActivity preferences = nextOf(PreferencesActivity.class);
        PreferencesFragment fragment = (PreferencesFragment) preferences.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The tabs exist once the pager has an adapter.
        waitFor("wine type tabs", () -> fragment.pager.getAdapter() != null);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < fragment.pager.getAdapter().getCount(); i++) tabs.add(fragment.pager.getAdapter().getPageTitle(i).toString());
        // Tabs come in red, white, sparkling order, by display name.
        assertEquals(Arrays.asList(WineType.RED.getDisplayName(), WineType.WHITE.getDisplayName(), WineType.SPARKLING.getDisplayName()), tabs);

        // The red tab: Maya's two red styles; tap one for its dialog, then ask for suggestions.
        PreferenceStyleFragment red = null;
        // The tab pages are child fragments. The red one is found by its wineType argument, not by
        // its position.
        for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
            if (page instanceof PreferenceStyleFragment && page.getArguments().getSerializable("wineType") == WineType.RED) {
                red = (PreferenceStyleFragment) page;
            }
        }
        RecyclerView styles = red.getView().findViewById(R.id.recycler_view);
        waitFor("red styles", () -> count(styles, PreferenceStyle.class) == 2);
        // Tapping style 85's row opens its dialog, titled with the style's name.
        tapRow(styles, PreferenceStyle.class, p -> p.getStyle().getId() == 85);
        PreferenceStyleDialog style = dialog(red.getChildFragmentManager(), PreferenceStyleDialog.class);
        assertEquals("Bold Structured Red", text(style.getView(), R.id.dialog_title));
        // The dialog's setupLayout keeps its suggestions/conflicts panels hidden (first-commit code, left as is);
        // the panel's own click handler is driven here.
        style.getView().findViewById(R.id.suggestions).performClick();

        // The suggestions screen is titled with the style, and for this style it lists one wine.
        RecommendationActivity suggestions = nextOf(RecommendationActivity.class);
        assertEquals("Bold Structured Red", suggestions.title.getText().toString());
        assertEquals(Arrays.asList("Barossa Shiraz"), recommended(suggestions));
    }

    /** Maya's recommendation form. */
    private GetRecsFragment recsForm() throws Exception {
        ProfileActivity profile = openProfile(openChannel(), "Maya", 501);
        profile.findViewById(R.id.recs).performClick();
        GetRecsActivity getRecs = nextOf(GetRecsActivity.class);
        GetRecsFragment fragment = (GetRecsFragment) getRecs.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The form is ready once its filter table has an adapter.
        waitFor("recommendation form", () -> fragment.filterTable.getAdapter() != null);
        return fragment;
    }

    /** The form with the red wine type chosen. */
    private GetRecsFragment redRecsForm() throws Exception {
        GetRecsFragment fragment = recsForm();
        fragment.typeButtonView.performClick();
        // The wine type is chosen from a picker opened by the type button.
        pick(fragment.getChildFragmentManager(), WineType.RED.getDisplayName());
        return fragment;
    }

    /** Hands the result of the picker the form started back to the form, as the system does. */
    private void handBack(GetRecsFragment form, Intent request, Activity picker) {
        // The picker must have finished itself after the tap. Its result code and intent are then
        // delivered to the form's activity as the answer to the original request. idle() lets the
        // form apply the result.
        assertTrue(picker.isFinishing());
        shadowOf(form.getActivity()).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private void pickInventory(GetRecsFragment form) throws Exception {
        // The request is read first, because handBack needs it to deliver the picker's result.
        Intent request = shadowOf(form.getActivity()).getNextStartedActivityForResult().intent;
        LocationListActivity inventories = nextOf(LocationListActivity.class);
        // The inventory row chosen is the one whose collection is the seed collection.
        tapRow(inventories.recyclerView, LocCollection.class, c -> c.getCollection().getId() == COLLECTION);
        handBack(form, request, inventories);
    }

    /** Adds the collection's inventory and food 99 as filters. */
    private void addInventoryAndFood(GetRecsFragment form) throws Exception {
        // Each filter is added with the add button and a kind picker, then the kind's own picker
        // activity.
        form.getView().findViewById(R.id.addFilter).performClick();
        pick(form.getChildFragmentManager(), app.getString(R.string.inventory));
        pickInventory(form);
        form.getView().findViewById(R.id.addFilter).performClick();
        pick(form.getChildFragmentManager(), app.getString(R.string.food));
        pickFood(form, 99);
    }

    private void pickFood(GetRecsFragment form, long foodId) throws Exception {
        Intent request = shadowOf(form.getActivity()).getNextStartedActivityForResult().intent;
        StyleFoodActivity foods = nextOf(StyleFoodActivity.class);
        RecyclerView list = ((RecFoodFragment) foods.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).recyclerView;
        // Waits until the wanted food's row is listed before tapping it.
        waitFor("foods", () -> rowOf(list, Food.class, f -> f.getId() == foodId) >= 0);
        tapRow(list, Food.class, f -> f.getId() == foodId);
        handBack(form, request, foods);
    }

    @Test
    public void recommendationsForACustomerFromAnInventory() throws Exception {
        GetRecsFragment fragment = redRecsForm();
        fragment.getView().findViewById(R.id.addFilter).performClick();
        pick(fragment.getChildFragmentManager(), app.getString(R.string.inventory));
        pickInventory(fragment);
        // A single filter row, for the picked inventory.
        assertEquals(1, count(fragment.filterTable, RecsFilter.class));

        fragment.getRecsButton.performClick();
        RecommendationActivity recommendation = nextOf(RecommendationActivity.class);
        // The title names a style, and the inventory filter narrows the red recommendations to one
        // wine.
        assertEquals("Earthy Savory Red", recommendation.title.getText().toString());
        assertEquals(Arrays.asList("Rioja Reserva"), recommended(recommendation));
    }

    /** A chosen inventory or food filter, tapped, is picked again and replaced, not added twice. */
    @Test
    public void editingAnInventoryOrFoodFilterReplacesIt() throws Exception {
        GetRecsFragment form = redRecsForm();
        addInventoryAndFood(form);

        // Tapping an existing filter reopens its picker, and the new pick replaces that row.
        tapRow(form.filterTable, RecsFilter.class, f -> f.getKey().equals("collection_ids"));
        pickInventory(form);
        tapRow(form.filterTable, RecsFilter.class, f -> f.getKey().equals("food_ids"));
        pickFood(form, 100);
        List<RecsFilter> filters = rows(form.filterTable, RecsFilter.class);
        assertEquals(2, filters.size());
        // Order is kept: the inventory stays first and the food second, now with id 100.
        assertEquals(COLLECTION, ((Collection) filters.get(0).getFilterObject()).getId());
        assertEquals(100, ((Food) filters.get(1).getFilterObject()).getId());
    }

    /** Another wine type drops the food chosen for the first; the inventory stays. */
    @Test
    public void anotherWineTypeDropsTheFoodFilter() throws Exception {
        GetRecsFragment form = redRecsForm();
        addInventoryAndFood(form);

        // Switching to white removes the food filter and leaves only the collection_ids filter.
        form.typeButtonView.performClick();
        pick(form.getChildFragmentManager(), WineType.WHITE.getDisplayName());
        List<RecsFilter> filters = rows(form.filterTable, RecsFilter.class);
        assertEquals(1, filters.size());
        assertEquals("collection_ids", filters.get(0).getKey());
    }

    @Test
    public void recommendationsNeedAWineType() throws Exception {
        GetRecsFragment fragment = recsForm();
        Activity getRecs = fragment.getActivity();
        fragment.getRecsButton.performClick();
        waitForSnackbar(getRecs, R.string.please_select_type);
        // Drains every started intent and checks that none targets the recommendation screen,
        // since no type was chosen.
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
        tapRow(fragment.getView().findViewById(R.id.recycler_view), Wine.class, w -> w.getId() == 107);
        // Choosing the 2016 vintage from the picker shows the answer dialog.
        pick(fragment.getChildFragmentManager(), "2016");
        DisplayTextShortDialog answer = dialog(fragment.getChildFragmentManager(), DisplayTextShortDialog.class);
        // The title is the verdict. The text gives the number of ratings and the expected score
        // out of 4.
        assertEquals("So-so", text(answer.getView(), R.id.dialog_title));
        assertEquals("Based on 4 ratings, Maya Chen would probably rate Rioja Reserva 2.5 out of 4.", text(answer.getView(), R.id.dialog_text));
    }
}
