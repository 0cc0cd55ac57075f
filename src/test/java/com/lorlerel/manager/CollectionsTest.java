/*
 * Covers the collections screens: the view and manage lists of a channel's collections, a
 * collection's wine list with search, filter, sort and clear, and creating and editing a
 * collection. Each test opens a channel and moves through the drawer or list rows. It reads what a
 * screen shows through its BaseAdapter's current items, then checks the saved record in the store.
 * Screens that open as activities are reached with nextOf. A collection screen counts as loaded
 * once its per-collection hasLoaded flag is set in shared preferences.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsActivity;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsFragment;
import com.lorlerel.manager.sections.collections.collections.CollectionsFragment;
import com.lorlerel.manager.sections.collections.editcollection.EditCollectionActivity;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.WineFilterDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** View collections, manage collections, a collection's wine list, create, edit a collection. */
public class CollectionsTest extends AppTest {

    @Test
    public void viewCollectionsListSearchesAndShowsArchivedOnRequest() throws Exception {
        // Builds an archived, published collection with one version and one group. Being archived
        // keeps it out of the normal list; the version and group give it a wine list to open.
        JsonObject archived = new JsonObject();
        archived.addProperty("channel_id", CHANNEL);
        archived.addProperty("name", "Winter Tasting");
        archived.addProperty("published", true);
        archived.addProperty("public", true);
        archived.addProperty("archived", true);
        archived.addProperty("start_date", "2023-12-01T00:00:00+0000");
        archived.addProperty("end_date", "2030-01-01T00:00:00+0000");
        store.insert("collections", archived);
        JsonObject version = new JsonObject();
        // insert puts the new id on the object it was given, so the version can point at the
        // collection and the group at the version.
        version.addProperty("collection_id", archived.get("id").getAsLong());
        store.insert("versions", version);
        JsonObject group = new JsonObject();
        group.addProperty("version_id", version.get("id").getAsLong());
        group.addProperty("name", "Wines");
        group.addProperty("order", 1);
        store.insert("groups", group);
        HomeActivity home = openChannel();
        waitFor("channel's collections", () -> collectionNames(homeFragment(home)).contains("Spring Wine List"));

        drawer(home, R.id.collections, R.id.view_collections);
        // The view list is a CollectionsFragment whose edit argument is false. The manage list
        // opened by openChannel is the same fragment with edit true. Only the seed collection
        // shows until archived ones are asked for.
        waitFor("view list", () -> homeFragment(home) instanceof CollectionsFragment
                && !homeFragment(home).getArguments().getBoolean("edit") && collectionNames(homeFragment(home)).size() == 1);
        CollectionsFragment list = (CollectionsFragment) homeFragment(home);
        assertEquals(List.of("Spring Wine List"), collectionNames(list));

        // The edit menu item opens a chooser. Its view-archived entry adds the archived collection
        // to the list, making two rows.
        shadowOf(home).clickMenuItem(R.id.action_edit);
        idle();
        choose(list.getChildFragmentManager(), home.getString(R.string.view_archived_collections));
        waitFor("archived shown", () -> collectionNames(list).size() == 2);

        ((TextView) list.getView().findViewById(R.id.search_view)).setText("winter");
        // The lower-case query matches only the archived collection's name.
        waitFor("search", () -> collectionNames(list).equals(List.of("Winter Tasting")));

        tapRow(list.getView().findViewById(R.id.recycler_view), Collection.class, c -> c.getName().equals("Winter Tasting"));
        // Tapping a row in the view list opens the details activity, not the manager screen.
        CollectionDetailsActivity details = nextOf(CollectionDetailsActivity.class);
        // The details screen is done once the archived collection's hasLoaded flag is stored.
        waitFor("its wine list", () -> loaded(archived.get("id").getAsLong()));
        assertEquals("Winter Tasting", details.title.getText().toString());
    }

    @Test
    public void manageCollectionsListOpensManagerScreen() throws Exception {
        HomeActivity home = openChannel();
        // For the admin seed user, openChannel ends on the manage list, the CollectionsFragment
        // with edit true.
        waitFor("manage list", () -> homeFragment(home) instanceof CollectionsFragment
                && homeFragment(home).getArguments().getBoolean("edit"));
        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Collection.class, c -> c.getId() == COLLECTION);
        ManagerCollectionDetailsActivity manager = nextOf(ManagerCollectionDetailsActivity.class);
        // The manager screen gets both the collection id and the channel id as intent extras.
        assertEquals(COLLECTION, manager.getIntent().getLongExtra("collection_id", 0));
        assertEquals(CHANNEL, manager.getIntent().getLongExtra("channel_id", 0));
        waitForManagerScreen(manager);
    }

    /** The wine list's filter button, then its dialog. */
    private WineFilterDialog filter(Fragment wines) {
        // The dialog is shown as a child fragment tagged WineFilterDialog. idle() lets that show
        // transaction run before the lookup; without it the lookup would return null.
        wines.getView().findViewById(R.id.filter_button).performClick();
        idle();
        return (WineFilterDialog) wines.getChildFragmentManager().findFragmentByTag("WineFilterDialog");
    }

    @Test
    public void collectionWineListSearchesFiltersSortsAndClears() throws Exception {
        HomeActivity home = openChannel();
        waitFor("channel's collections", () -> collectionNames(homeFragment(home)).size() == 1);
        drawer(home, R.id.collections, R.id.view_collections);
        waitFor("wine list", () -> homeFragment(home) instanceof CollectionDetailsFragment && loaded(COLLECTION));
        idle();
        // The seed collection's wine list holds eight wines, the baseline that the search and
        // clear steps return to.
        assertEquals(8, wineNames(homeFragment(home)).size());
        Fragment wines = homeFragment(home);

        ((TextView) wines.getView().findViewById(R.id.search_view)).setText("rioja");
        waitFor("search", () -> wineNames(wines).equals(List.of("Rioja Reserva")));
        ((TextView) wines.getView().findViewById(R.id.search_view)).setText("");
        waitFor("all wines", () -> wineNames(wines).size() == 8);

        WineFilterDialog filter = filter(wines);
        // Select-all first, then only red checked, sorting by region, descending: the three red
        // wines remain in the order asserted below.
        filter.selectAll1Button.performClick();
        filter.redFilterButton.setChecked(true);
        filter.regionButton.performClick();
        filter.descending.setChecked(true);
        filter.filterButton.performClick();
        waitFor("reds by region, descending", () -> wineNames(wines).equals(
                List.of("Willamette Pinot Noir", "Rioja Reserva", "Napa Cabernet Sauvignon")));
        // By price, descending: the prices compare as numbers, 140 before 68.
        WineFilterDialog byPrice = filter(wines);
        // A fresh dialog. The red type chosen before still holds, since the result lists only the
        // same three reds.
        byPrice.priceButton.performClick();
        byPrice.descending.setChecked(true);
        byPrice.filterButton.performClick();
        waitFor("reds by price, descending", () -> wineNames(wines).equals(
                List.of("Napa Cabernet Sauvignon", "Willamette Pinot Noir", "Rioja Reserva")));
        // The clear button shows only while a filter is active.
        View clear = wines.getView().findViewById(R.id.clear_filter_button);
        assertShown(clear);

        // Clearing restores all eight wines and hides the button again.
        clear.performClick();
        waitFor("all wines again", () -> wineNames(wines).size() == 8);
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void createCollectionSavesItToTheChannel() throws Exception {
        HomeActivity home = openChannel();
        waitFor("channel's collections", () -> collectionNames(homeFragment(home)).size() == 1);
        drawer(home, R.id.collections, R.id.new_collection);
        EditCollectionActivity edit = nextOf(EditCollectionActivity.class);
        // The currency button is filled once the form's defaults have loaded. The form is not
        // touched before that, so the loaded defaults cannot overwrite the test's input.
        waitFor("defaults", () -> !((WRButtonView) edit.findViewById(R.id.currency_button)).getText().isEmpty());

        ((WRInputView) edit.findViewById(R.id.name_input_view)).setText("Patio Rosé Night");
        // Traits, then add-trait, opens a picker in the form fragment's child fragment manager.
        // idle() after each click lets the screens appear before the next step.
        edit.findViewById(R.id.traits_button).performClick();
        idle();
        edit.findViewById(R.id.add_trait_button).performClick();
        idle();
        Fragment form = edit.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Picking "By the glass" adds trait 62, as the saved trait_ids show below.
        pick(form.getChildFragmentManager(), "By the glass");
        edit.findViewById(R.id.save_button).performClick();

        // Saving opens the manager screen for the new collection, whose id comes from the intent
        // extra, and finishes the edit screen.
        ManagerCollectionDetailsActivity manager = nextOf(ManagerCollectionDetailsActivity.class);
        waitForManagerScreen(manager);
        JsonObject created = store.get("collections", manager.getIntent().getLongExtra("collection_id", 0));
        assertEquals("Patio Rosé Night", created.get("name").getAsString());
        assertEquals(CHANNEL, created.get("channel_id").getAsLong());
        // The test never sets a currency, so USD is the default the form loaded.
        assertEquals("USD", created.get("currency").getAsString());
        assertEquals("[62]", created.get("trait_ids").toString());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void createCollectionWithoutNameShowsNameError() throws Exception {
        HomeActivity home = openChannel();
        waitFor("channel's collections", () -> collectionNames(homeFragment(home)).size() == 1);
        drawer(home, R.id.collections, R.id.new_collection);
        EditCollectionActivity edit = nextOf(EditCollectionActivity.class);
        waitFor("defaults", () -> !((WRButtonView) edit.findViewById(R.id.currency_button)).getText().isEmpty());

        // Saving with an empty name shows the name error text. No collection is inserted (the seed
        // stays the only one) and the screen stays open.
        edit.findViewById(R.id.save_button).performClick();
        idle();
        assertTrue(isTextShown(edit, edit.getString(R.string.name_error)));
        assertEquals(1, store.all("collections").size());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void editCollectionSettingsSavesThem() throws Exception {
        HomeActivity home = openChannel();
        waitFor("manage list", () -> homeFragment(home) instanceof CollectionsFragment);
        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Collection.class, c -> c.getId() == COLLECTION);
        ManagerCollectionDetailsActivity manager = nextOf(ManagerCollectionDetailsActivity.class);
        waitForManagerScreen(manager);
        // The overflow item opens a chooser in the managed fragment's child fragment manager,
        // which holds the edit-collection entry.
        shadowOf(manager).clickMenuItem(R.id.action_overflow);
        idle();
        Fragment managed = manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        choose(managed.getChildFragmentManager(), manager.getString(R.string.edit_collection));

        EditCollectionActivity edit = nextOf(EditCollectionActivity.class);
        WRInputView name = edit.findViewById(R.id.name_input_view);
        // The form first loads the existing collection. The name is changed only after that, so
        // the load cannot overwrite it.
        waitFor("collection loaded", () -> name.getText().equals("Spring Wine List"));
        name.setText("Summer Wine List");
        ((WRInputView) edit.findViewById(R.id.description_input_view)).setText("Chilled whites and rosés.");
        edit.findViewById(R.id.save_button).performClick();

        // The wait polls the store until the new name is saved. The other fields are then read
        // from the same record.
        waitFor("saved", () -> "Summer Wine List".equals(store.get("collections", COLLECTION).get("name").getAsString()));
        JsonObject saved = store.get("collections", COLLECTION);
        assertEquals("Chilled whites and rosés.", saved.get("description").getAsString());
        // Traits 61 and 62, which the collection already had, are saved unchanged.
        assertEquals("[61,62]", saved.get("trait_ids").toString());
        // The unchanged timezone is saved as it was, not as another zone under the same label.
        assertEquals("America/Los_Angeles", saved.get("timezone").getAsString());
        // Saving opens a new manager screen for the same collection.
        ManagerCollectionDetailsActivity after = nextOf(ManagerCollectionDetailsActivity.class);
        assertEquals(COLLECTION, after.getIntent().getLongExtra("collection_id", 0));
        waitForManagerScreen(after);
    }

    // ------------------------------------------------------------ helpers

    /** Whether a collection screen finished loading the collection (its presenter's last step stores this flag). */
    private static boolean loaded(long collectionId) {
        // The key is "hasLoaded" followed by the id, so for id 12 it is hasLoaded12. The flag
        // reads false until set.
        return Tools.getSharedPreferences().getBoolean("hasLoaded" + collectionId, false);
    }

    /** Names of the collection rows a collections list shows now (empty for other screens). */
    private static List<String> collectionNames(Fragment fragment) {
        List<String> names = new ArrayList<>();
        for (Object item : shownItems(fragment)) {
            if (item instanceof Collection) names.add(((Collection) item).getName());
        }
        return names;
    }

    private static List<String> wineNames(Fragment fragment) {
        List<String> names = new ArrayList<>();
        for (Object item : shownItems(fragment)) {
            if (item instanceof Wine) names.add(((Wine) item).getName());
        }
        return names;
    }

    private static List<?> shownItems(Fragment fragment) {
        // Gives an empty list while the fragment or its view is missing, so callers can poll
        // through waitFor before the screen exists.
        if (fragment == null || fragment.getView() == null) return List.of();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        BaseAdapter adapter = list == null ? null : (BaseAdapter) list.getAdapter();
        // Copies the adapter's current items, which after a search or filter are the rows shown
        // rather than every item. The copy does not change when the adapter does.
        return adapter == null ? List.of() : new ArrayList<>(adapter.getCurrentItems());
    }

    /** Whether the screen holds the text, e.g. in a snackbar (which Robolectric leaves before its slide-in). */
    private static boolean isTextShown(Activity activity, String text) {
        // Searches the whole window from the decor view, so text outside the content view, such as
        // a snackbar, is found too.
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    private static View findText(View view, String text) {
        // contentEquals compares the characters of the CharSequence, so styled text also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            // Depth-first search through the children; the first match is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
