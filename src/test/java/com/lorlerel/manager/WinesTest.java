/*
 * Drives the manager's wine screens end to end with the WineFlowTest helpers and checks results in
 * two places: the store records the screens wrote and the views that show them. Each test starts
 * from collection COLLECTION, clicks or types as a user would, and waits with waitFor on a
 * condition instead of asserting right after the action. Seeded ids are used as they are: wines
 * 105, 106, 107 and 109, tags 305 and 306, ordering 406 and groups 41 and 42. Tests that add wines
 * run the ManagerUploadDirtyWines job before placed confirms that the wine's vintage sits in the
 * group.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlerel.manager.models.AutoRow;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.ManagerUploadDirtyWines;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsActivity;
import com.lorlerel.manager.sections.findwines.captureimage.ManagerCaptureImageActivity;
import com.lorlerel.manager.sections.findwines.winesearch.ManagerWineSearchActivity;
import com.lorlerel.manager.sections.findwines.winesearch.ManagerWineSearchFragment;
import com.lorlerel.manager.sections.wine.createwine.ManagerCreateWineActivity;
import com.lorlerel.manager.sections.wine.managerwinedetail.editdetails.EditDetailsActivity;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailActivity;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailFragment;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.sections.wine.managerwinedetail.ManagerWineDetailActivity;
import com.lorlerel.manager.sections.wine.managerwinedetail.ManagerWineDetailFragment;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** A managed collection's wines, reached from the seed channel's collection 21. */
public class WinesTest extends WineFlowTest {

    /** A new vintage picked on the wine's page is saved on its collection tag and shown. */
    @Test
    public void changingVintageOfManagedWineSavesItsTag() throws Exception {
        ManagerWineDetailActivity detail = openWine(105);
        ManagerWineDetailFragment page = page(detail, 105);
        // Wine 105 starts on its 2021 vintage; the picker below then chooses 2019.
        assertEquals("2021", page.changeVintage.getText().toString());
        // The seed collection numbers its wines ("smalln"): no badge field.
        assertEquals(View.GONE, page.badge.getVisibility());
        // The vintage picker is looked for in the page's child fragment manager, which is the
        // manager handed to pick.
        page.changeVintage.performClick();
        pick(page.getChildFragmentManager(), "2019");
        // The change is checked on the wine's tag in the store: tag 305 must now point at vintage
        // 206, the 2019 one.
        waitFor("tag moved to vintage 2019", () -> store.get("tags", 305).get("vintage_id").getAsLong() == 206);
        // page() is called inside the poll, so each check reads the page currently showing, not
        // the one captured above.
        waitFor("page shows 2019", () -> "2019".equals(page(detail, 105).changeVintage.getText().toString()));
    }

    /** With the collection's badge method "badge", a badge typed on the wine's page is saved on its tag and shown. */
    @Test
    public void badgeOfManagedWineIsSavedOnItsTag() throws Exception {
        // The collection's badge_method is changed in the store before the wine is opened; with
        // the seed's "smalln" the badge field is GONE, as the previous test checks.
        JsonObject method = new JsonObject();
        method.addProperty("badge_method", "badge");
        store.update("collections", COLLECTION, method);
        ManagerWineDetailActivity detail = openWine(106);
        ManagerWineDetailFragment page = page(detail, 106);
        assertShown(page.badge);
        // The field starts with the wine's current badge, "Staff pick".
        assertEquals("Staff pick", page.badge.getText());
        ((EditText) page.badge.findViewById(R.id.button)).setText("House favourite");
        page.badge.saveButton.performClick();
        waitFor("badge saved", () -> "House favourite".equals(store.get("tags", 306).get("badge").getAsString()));
        // A badge adds " / House favourite" to the group line with single spaces, unlike the
        // double-spaced separator between collection and group.
        waitFor("page shows the badge", () -> groupLine(page(detail, 106)).endsWith(" / House favourite"));
    }

    /** The group line -> another group moves the wine there; menu delete -> confirm removes it from the collection. */
    @Test
    public void managedWineIsMovedAndRemoved() throws Exception {
        ManagerWineDetailActivity detail = openWine(105);
        ManagerWineDetailFragment page = page(detail, 105);
        assertTrue(groupLine(page).startsWith("Spring Wine List  /  Red"));
        // The editGroup view opens a group picker in the page's child fragment manager; choosing a
        // group moves the wine's ordering.
        page.getView().findViewById(R.id.editGroup).performClick();
        pick(page.getChildFragmentManager(), "Sparkling & White");
        waitFor("ordering moved to group 41", () -> store.get("orderings", 406).get("group_id").getAsLong() == 41);
        // The move changes only the group: the ordering still leads to wine 105's 2021 vintage of
        // COLLECTION.
        assertTrue(placed(41, 105, 2021));
        waitFor("page shows the new group", () -> groupLine(page(detail, 105)).startsWith("Spring Wine List  /  Sparkling & White"));

        // Re-fetched after the move because the confirmation dialog is looked up in the child
        // fragment manager of the page now showing.
        ManagerWineDetailFragment moved = page(detail, 105);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        idle();
        dialog(moved.getChildFragmentManager(), ConfirmationDialog.class).getView().findViewById(R.id.affirmativeButton).performClick();
        waitFor("wine page closed", detail::isFinishing);
        // Removing the wine deletes both its ordering and its collection tag, so both lookups give
        // null.
        assertNull(store.get("orderings", 406));
        assertNull(store.get("tags", 305));
    }

    /** "Add/Edit details" on a wine's page; the new bottle price and count are saved on its tag and shown. */
    @Test
    public void editingDetailsSavesPricesOfTag() throws Exception {
        ManagerWineDetailActivity detail = openWine(106);
        page(detail, 106).addDetails.performClick();
        EditDetailsActivity edit = nextOf(EditDetailsActivity.class);
        // bp holds the seeded bottle price 140 before it is changed to 150 and bq to 5.
        assertEquals("140", ((WRInputView) edit.findViewById(R.id.bp)).getText());
        ((WRInputView) edit.findViewById(R.id.bp)).setText("150");
        ((WRInputView) edit.findViewById(R.id.bq)).setText("5");
        edit.findViewById(R.id.save_button).performClick();
        waitFor("details saved", edit::isFinishing);
        Map<String, String> saved = new HashMap<>();
        // The tag keeps its details as a parameters array of key and value objects; it is
        // flattened into a map so each key can be checked, and a repeated key keeps its last
        // value.
        for (JsonElement p : store.get("tags", 306).getAsJsonArray("parameters")) {
            saved.put(p.getAsJsonObject().get("key").getAsString(), p.getAsJsonObject().get("value").getAsString());
        }
        assertEquals("150", saved.get("price_bottle"));
        assertEquals("5", saved.get("count_bottle"));
        // bin_bottle was not edited and must survive the save unchanged.
        assertEquals("C9", saved.get("bin_bottle"));
        // The page is re-read in each poll, and paramPrice11 only needs to contain 150, whatever
        // text surrounds it.
        waitFor("page shows the price", () -> page(detail, 106).paramPrice11.getText().toString().contains("150"));
    }

    /** The guest view of the collection (manage screen -> View collection) -> tap a wine -> its details, read-only. */
    @Test
    public void viewingWineOfCollectionShowsItsDetails() throws Exception {
        ManagerCollectionDetailsActivity manager = openManager();
        // The overflow item leads to a chooser in the manager fragment's child fragment manager,
        // where choose picks the entry by its view_collection label.
        shadowOf(manager).clickMenuItem(R.id.action_overflow);
        idle();
        Fragment managerFragment = manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        choose(managerFragment.getChildFragmentManager(), manager.getString(R.string.view_collection));
        CollectionDetailsActivity guest = nextOf(CollectionDetailsActivity.class);
        RecyclerView list = guest.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recycler_view);
        tapRow(list, Wine.class, w -> w.getId() == 107);
        WineDetailActivity detail = nextOf(WineDetailActivity.class);
        WineDetailFragment[] page = new WineDetailFragment[1];
        // Same search as page() in WineFlowTest, but for the guest WineDetailFragment and the
        // fixed name of wine 107.
        waitFor("page of Rioja Reserva", () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof WineDetailFragment && f.getView() != null && f.isResumed()
                        && "Rioja Reserva".contentEquals(((WineDetailFragment) f).titleTextView.getText())) {
                    page[0] = (WineDetailFragment) f;
                }
            }
            return page[0] != null;
        });
        View view = page[0].getView();
        // Grape and region share one TextView, on separate lines.
        assertEquals("Tempranillo\nRioja", ((TextView) view.findViewById(R.id.grape_region_textview)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.collectionGroup)).getText().toString().startsWith("Spring Wine List  /  Red"));
        // The guest page has no change_vintage_button at all, so findViewById gives null rather
        // than a hidden view.
        assertNull(view.findViewById(R.id.change_vintage_button));
    }

    /** Through the label screen's keyboard icon, a found wine is added to the group and uploaded. */
    @Test
    public void wineFoundByKeyboardIsAddedToGroup() throws Exception {
        ManagerCollectionDetailsActivity manager = openManager();
        // Camera and storage permissions are granted to the application before the capture screen
        // is reached.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // buttonOne on the "Red" group header opens a chooser, from which label_recognition leads
        // to the capture screen.
        tapHeader(managerList(manager), "Red", R.id.buttonOne);
        Fragment managerFragment = manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        choose(managerFragment.getChildFragmentManager(), manager.getString(R.string.label_recognition));
        ManagerCaptureImageActivity camera = nextOf(ManagerCaptureImageActivity.class);
        // The keyboard action of the capture screen's toolbar is run directly, without a click on
        // a menu view.
        camera.toolbar.getMenu().performIdentifierAction(R.id.action_keyboard, 0);
        idle();
        ManagerWineSearchActivity search = nextOf(ManagerWineSearchActivity.class);
        // The title confirms that the search opened in keyboard mode.
        assertEquals(search.getString(R.string.by_keyboard), search.title.getText().toString());
        Fragment searchFragment = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((EditText) search.findViewById(R.id.search_view)).setText("shiraz");
        tapRow(search.findViewById(R.id.recycler_view), Wine.class, w -> w.getId() == 109);
        // Tapping wine 109 is followed by a vintage picker in the search fragment's child fragment
        // manager; picking 2019 completes the add.
        pick(searchFragment.getChildFragmentManager(), "2019");

        ManagerCollectionDetailsActivity back = nextOf(ManagerCollectionDetailsActivity.class);
        // The manager screen is started again, carrying the success message in its successSnack
        // extra.
        assertEquals(back.getString(R.string.wine_added), back.getIntent().getStringExtra("successSnack"));
        // The upload runs in a queued job, which the test runs explicitly before checking the
        // store with placed.
        runQueuedJob(126, ManagerUploadDirtyWines.class);
        assertTrue(placed(42, 109, 2019));
    }

    /** No wine found -> "Add it" -> the new wine, with a suggested brand, is submitted and uploaded. */
    @Test
    public void newWineIsSubmittedToGroup() throws Exception {
        ManagerCreateWineActivity create = openCreateWine("Grenache Blanc");
        assertEquals("Grenache Blanc", create.titleInputView.getText());
        // The brand field is focused before typing; suggestions are then tapped from the
        // recycler_view inside the brand input.
        create.brandInputView.editText().requestFocus();
        create.brandInputView.setText("alder");
        RecyclerView brands = create.brandInputView.findViewById(R.id.recycler_view);
        // Typing "alder" is expected to offer "Alder Creek"; tapping that AutoRow replaces the
        // typed text, as the next assertion checks.
        tapRow(brands, AutoRow.class, r -> r.getName().equals("Alder Creek"));
        assertEquals("Alder Creek", create.brandInputView.getText());
        create.geographyInputView.setText("Russian River Valley");
        create.grapeInputView.setText("Grenache Blanc");
        // The wine type is chosen through a picker opened by the button inside wineTypeButton,
        // matched by the localized white label.
        create.wineTypeButton.wrButton.performClick();
        pick(create.getSupportFragmentManager(), create.getString(R.string.white));
        create.changeVintageButton.performClick();
        pick(create.getSupportFragmentManager(), "2022");
        create.submitButton.performClick();

        ManagerCollectionDetailsActivity back = nextOf(ManagerCollectionDetailsActivity.class);
        assertEquals(back.getString(R.string.wine_submitted), back.getIntent().getStringExtra("successSnack"));
        runQueuedJob(126, ManagerUploadDirtyWines.class);
        // The new wine's id is not known beforehand, so it is found by name among all stored
        // wines; orElseThrow fails the test when none was saved.
        JsonObject wine = store.all("wines").stream().filter(w -> "Grenache Blanc".equals(w.get("name").getAsString())).findFirst().orElseThrow();
        assertEquals("Alder Creek", wine.get("brand").getAsString());
        // The stored type may be in any letter case; only the word white is required.
        assertTrue("white".equalsIgnoreCase(wine.get("type").getAsString()));
        assertTrue(placed(42, wine.get("id").getAsLong(), 2022));
    }

    /** Submitting without a name shows name_error and saves nothing. */
    @Test
    public void newWineNeedsName() throws Exception {
        // Opened with a name, which is then cleared, so the form is submitted with an empty name.
        ManagerCreateWineActivity create = openCreateWine("Nameless");
        create.titleInputView.setText("");
        create.submitButton.performClick();
        String message = create.getString(R.string.name_error);
        // Counted before waiting; the assertion below requires that no wine was added while the
        // error was shown.
        int wines = store.all("wines").size();
        waitFor("name_error shown", () -> showsText(create.getWindow().getDecorView(), message));
        // The form stays open after the failed submit.
        assertFalse(create.isFinishing());
        assertEquals(wines, store.all("wines").size());
    }

    /** The page's "collection  /  group / badge" line. */
    private static String groupLine(ManagerWineDetailFragment page) {
        // For example "Spring Wine List  /  Red", with " / " and the badge appended when the wine
        // has a badge.
        return ((TextView) page.getView().findViewById(R.id.collectionGroup)).getText().toString();
    }

    /** "By keyboard" -> the search finds nothing -> "Add it" opens the new-wine form with the search text as name. */
    protected ManagerCreateWineActivity openCreateWine(String name) throws Exception {
        ManagerCollectionDetailsActivity manager = openManager();
        // Unlike the capture-screen route, this chooses by_keyboard straight from the group
        // header's chooser.
        tapHeader(managerList(manager), "Red", R.id.buttonOne);
        Fragment managerFragment = manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        choose(managerFragment.getChildFragmentManager(), manager.getString(R.string.by_keyboard));
        ManagerWineSearchActivity search = nextOf(ManagerWineSearchActivity.class);
        Fragment searchFragment = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((EditText) search.findViewById(R.id.search_view)).setText(name);
        // emptyButton is the search fragment's "Add it" button; it is clicked only once it is
        // shown.
        Button addIt = ((ManagerWineSearchFragment) searchFragment).emptyButton;
        waitFor("no wine found", () -> addIt.isShown());
        addIt.performClick();
        ManagerCreateWineActivity create = nextOf(ManagerCreateWineActivity.class);
        // Its first frame scrolls the form down (posted in onCreate); the user types after that.
        idle();
        return create;
    }
}
