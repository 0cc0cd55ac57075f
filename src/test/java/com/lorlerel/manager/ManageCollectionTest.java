/*
 * Drives the collection manager screen for collection 21 under Robolectric, starting from the home
 * screen's collections list. It acts through the overflow menu, the group header buttons, the wine
 * row menus and the batch mode. Each action is checked both in the rows that the RecyclerView's
 * BaseAdapter holds and in the store's rows (collections, groups, orderings, tags). openCollection
 * fills the activity and fragment fields that every helper reads, so each test calls it before
 * anything else. In its busy mode it waits on the app's threads without running the main looper,
 * so a load's queued messages are handled in one burst afterwards.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.GroupHeader;
import com.lorlerel.manager.models.ManagerWineResults;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.collections.CollectionsFragment;
import com.lorlerel.manager.sections.collections.managercollection.AddByIdDialog;
import com.lorlerel.manager.sections.collections.managercollection.DisplayCodeDialog;
import com.lorlerel.manager.sections.collections.managercollection.EditGroupDialog;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsFragment;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsPresenter;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.tools.ManagerUploadDirtyWines;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Managing collection 21 (groups 41 "Sparkling & White" with 5 wines, 42 "Red" with 3). */
public class ManageCollectionTest extends AppTest {

    /**
     * Both fields are null until openCollection sets them, so any helper called before that fails
     * on fragment or activity.
     */
    private ManagerCollectionDetailsActivity activity;
    private ManagerCollectionDetailsFragment fragment;

    /** From the channel's collections list, a tap on collection 21; waits until its groups and wines have loaded. */
    private void openCollection() throws Exception {
        openCollection(false);
    }

    /** As openCollection; on a busy device, the screen handles its first load's messages only once the load has run through. */
    private void openCollection(boolean busy) throws Exception {
        HomeActivity home = openChannel();
        // Polls until the home screen shows the collections list, because the tap below needs its
        // RecyclerView.
        waitFor("collections", () -> homeFragment(home) instanceof CollectionsFragment);
        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Collection.class, c -> c.getId() == COLLECTION);
        // In busy mode, the activity is built from the intent the tap started instead of being
        // taken with nextOf. busyUntil then holds the main looper still while the load runs.
        activity = busy ? Robolectric.buildActivity(ManagerCollectionDetailsActivity.class, started(ManagerCollectionDetailsActivity.class)).setup().get()
                : nextOf(ManagerCollectionDetailsActivity.class);
        fragment = (ManagerCollectionDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits until the presenter's static wineResults is set and the app is idle, with the
        // screen's messages still queued.
        if (busy) busyUntil(() -> ManagerCollectionDetailsPresenter.wineResults != null && appIdle());
        // Eight wines are the 5 in Sparkling & White plus the 3 in Red, so a partly rendered list
        // keeps the wait going.
        waitFor("collection loaded", () -> presenter().isDoneLoading() && wines().size() == 8);
    }

    /** Waits for the app's threads without handling the screen's messages meanwhile. */
    private void busyUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 60 seconds with Thread.sleep rather than idle, so no
        // main-looper message runs meanwhile. On timeout it returns silently and leaves the next
        // waitFor to fail.
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) Thread.sleep(20);
    }

    private ManagerCollectionDetailsPresenter presenter() {
        try {
            // Reads the fragment's private presenter field by its name, so renaming that field
            // breaks every test here with the exception below.
            Field field = ManagerCollectionDetailsFragment.class.getDeclaredField("collectionDetailsPresenter");
            field.setAccessible(true);
            return (ManagerCollectionDetailsPresenter) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so that the waitFor lambdas can call presenter() without handling
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }

    private BaseAdapter adapter() {
        return (BaseAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter();
    }

    /** The wine rows the list shows now, in order. */
    private List<Wine> wines() {
        List<Wine> wines = new ArrayList<>();
        BaseAdapter adapter = adapter();
        // The null check makes this return an empty list before the adapter is attached, so the
        // waits read a size of 0 instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Wine) {
                wines.add((Wine) adapter.getItem(i));
            }
        }
        return wines;
    }

    private List<String> headers() {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            // Only GroupHeader items count; wine rows between them are skipped, which leaves the
            // group names in display order.
            if (adapter().getItem(i) instanceof GroupHeader) {
                headers.add(((GroupHeader) adapter().getItem(i)).getGroup().getName());
            }
        }
        return headers;
    }

    private List<String> wineNames() {
        return wines().stream().map(Wine::getName).collect(Collectors.toList());
    }

    private String string(int id) {
        return fragment.getString(id);
    }

    /** The dialog of the given type the screen shows now. */
    private <T extends DialogFragment> T dialog(Class<T> type) {
        return dialog(fragment.getChildFragmentManager(), type);
    }

    /** Taps an option of the multiple-choice dialog now shown. */
    private void choose(String option) {
        choose(fragment.getChildFragmentManager(), option);
    }

    private List<String> options() {
        MultipleChoiceDialog dialog = dialog(MultipleChoiceDialog.class);
        List<String> options = new ArrayList<>();
        // The dialog has fixed slots option1 to option11 whose ids are looked up by name. Only the
        // visible slots are returned.
        for (int i = 1; i <= 11; i++) {
            TextView button = dialog.getView().findViewById(fragment.getResources().getIdentifier("option" + i, "id", app.getPackageName()));
            if (button.getVisibility() == View.VISIBLE) options.add(button.getText().toString());
        }
        // The dialog is dismissed after reading, so the next overflow call opens a fresh one.
        dialog.dismiss();
        idle();
        return options;
    }

    /** The toolbar's overflow button, then one of its options. */
    private void overflow(String option) {
        shadowOf(activity).clickMenuItem(R.id.action_overflow);
        idle();
        // A null option only opens the menu, leaving the dialog up for options() to read.
        if (option != null) choose(option);
    }

    /** Taps an item of the list dialog now shown. */
    private void pick(String item) {
        pick(fragment.getChildFragmentManager(), item);
    }

    private void confirm() {
        dialog(ConfirmationDialog.class).getView().findViewById(R.id.affirmativeButton).performClick();
        idle();
    }

    /** The view of the list row holding the given item, brought on screen. */
    private View row(Object item) {
        // Finds the row by equals on the adapter item and scrolls it into view, so callers can
        // reach its child views or click it.
        return row(fragment.getView().findViewById(R.id.recycler_view), Object.class, item::equals);
    }

    private void tapHeader(String group, int button) {
        tapHeader(fragment.getView().findViewById(R.id.recycler_view), group, button);
    }

    private Wine wine(String name) {
        // Throws NoSuchElementException when no shown wine has that name.
        return wines().stream().filter(w -> name.equals(w.getName())).findFirst().orElseThrow();
    }

    private JsonObject patch(String field, boolean value) {
        JsonObject patch = new JsonObject();
        patch.addProperty(field, value);
        return patch;
    }

    private JsonObject storedGroup(String name) {
        // Looks among the groups rows with version_id 31 and returns null when no row has the
        // name, which the delete check relies on.
        return store.where("groups", "version_id", 31).stream().filter(g -> name.equals(g.get("name").getAsString())).findFirst().orElse(null);
    }

    /**
     * Reads the order value of an orderings row; orderings 401 to 408 are the wines' rows as the
     * checks below pair them.
     */
    private long order(long ordering) {
        return store.get("orderings", ordering).get("order").getAsLong();
    }

    private long groupOf(long ordering) {
        return store.get("orderings", ordering).get("group_id").getAsLong();
    }

    /** The collection's groups and wines load; the search box filters them; a pull to refresh reloads. */
    @Test
    public void managingCollectionShowsGroupsAndWinesSearchesAndRefreshes() throws Exception {
        openCollection();
        assertEquals("Spring Wine List", activity.title.getText().toString());
        assertEquals(List.of("Sparkling & White", "Red"), headers());
        assertEquals(List.of("Brut Réserve", "Sancerre Les Caillottes", "Russian River Chardonnay", "Riesling Kabinett",
                "Provence Rosé", "Willamette Pinot Noir", "Napa Cabernet Sauvignon", "Rioja Reserva"), wineNames());
        // Opening the collection is expected to store selectedCollectionEditor as true in the
        // shared preferences.
        assertTrue(Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false));

        ((TextView) fragment.getView().findViewById(R.id.search_view)).setText("rioja");
        waitFor("search", () -> wineNames().equals(List.of("Rioja Reserva")));

        JsonObject rename = new JsonObject();
        rename.addProperty("name", "Summer Wine List");
        // Renames the collection only in the store; the new title after onRefresh proves that the
        // refresh read the store again.
        store.update("collections", COLLECTION, rename);
        fragment.onRefresh();
        waitFor("refreshed", () -> "Summer Wine List".equals(activity.title.getText().toString()) && presenter().isDoneLoading()
                && wines().size() == 8);
    }

    /** Reveal a blind tasting, unpublish and archive from the overflow menu. */
    @Test
    public void overflowRevealsBlindTastingUnpublishesAndArchives() throws Exception {
        // Set before opening, so the first load already sees a blind tasting and the reveal option
        // is offered.
        store.update("collections", COLLECTION, patch("is_blind", true));
        openCollection();

        overflow(string(R.string.reveal_blind_tasting));
        // Each step waits for both the stored row and the presenter's copy of the collection, so
        // the screen and the store agree.
        waitFor("revealed", () -> !store.get("collections", COLLECTION).get("is_blind").getAsBoolean() && !presenter().getCollection().isBlind());
        overflow(string(R.string.unpublish));
        waitFor("unpublished", () -> !store.get("collections", COLLECTION).get("published").getAsBoolean() && !presenter().getCollection().isPublished());
        overflow(string(R.string.archive));
        waitFor("archived", () -> store.get("collections", COLLECTION).get("archived").getAsBoolean() && presenter().getCollection().isArchived());

        // Opens the menu without choosing, so options() can read the labels that now depend on the
        // state. Publish and dearchive should appear, and reveal should be gone.
        overflow(null);
        List<String> options = options();
        assertTrue(options.contains(string(R.string.publish)));
        assertTrue(options.contains(string(R.string.dearchive)));
        assertFalse(options.contains(string(R.string.reveal_blind_tasting)));
    }

    /** Add a group, rename it, move it up, delete it. */
    @Test
    public void groupsAreAddedRenamedMovedAndDeleted() throws Exception {
        openCollection();
        overflow(string(R.string.add_group));
        EditGroupDialog add = dialog(EditGroupDialog.class);
        add.edit_group.setText("Dessert");
        add.getView().findViewById(R.id.save_button).performClick();
        // A new group is expected to be stored and shown last among the headers.
        waitFor("group added", () -> storedGroup("Dessert") != null && headers().equals(List.of("Sparkling & White", "Red", "Dessert")));

        tapHeader("Dessert", R.id.buttonTwo);
        EditGroupDialog rename = dialog(EditGroupDialog.class);
        assertEquals("Dessert", rename.edit_group.getText().toString());
        rename.edit_group.setText("Sweet");
        rename.getView().findViewById(R.id.save_button).performClick();
        waitFor("group renamed", () -> storedGroup("Sweet") != null && headers().equals(List.of("Sparkling & White", "Red", "Sweet")));

        overflow(string(R.string.collapse_groups));
        tapHeader("Sweet", R.id.buttonOne);
        choose(string(R.string.move_up));
        // Move up is checked through the stored order values as well as the new header order.
        waitFor("group moved", () -> storedGroup("Sweet").get("order").getAsLong() < storedGroup("Red").get("order").getAsLong()
                && headers().equals(List.of("Sparkling & White", "Sweet", "Red")));

        tapHeader("Sweet", R.id.buttonTwo);
        dialog(EditGroupDialog.class).trashButton.performClick();
        idle();
        // Deleting a group takes the trash button and then a confirmation; the stored row is gone
        // only after confirming.
        confirm();
        waitFor("group deleted", () -> storedGroup("Sweet") == null && headers().equals(List.of("Sparkling & White", "Red")));
    }

    /** An empty name is refused; a name another group has asks first. */
    @Test
    public void groupNameMustBeGivenAndDuplicateAsksFirst() throws Exception {
        openCollection();
        overflow(string(R.string.add_group));
        EditGroupDialog add = dialog(EditGroupDialog.class);
        // With an empty name the save is refused with name_error, and the dialog stays added.
        add.getView().findViewById(R.id.save_button).performClick();
        waitForSnackbar(activity, R.string.name_error);
        assertTrue(add.isAdded());

        // The lowercase "red" still counts as a duplicate of "Red", so a confirmation is asked
        // instead of saving.
        add.edit_group.setText("red");
        add.getView().findViewById(R.id.save_button).performClick();
        idle();
        ConfirmationDialog ask = dialog(ConfirmationDialog.class);
        assertEquals(string(R.string.duplicate_group_name), ((TextView) ask.getView().findViewById(R.id.message)).getText().toString());
        // Still two groups for version 31, so nothing is stored while the question is open.
        assertEquals(2, store.where("groups", "version_id", 31).size());
    }

    /** Move a wine back, change a wine's group, and batch-move two wines. */
    @Test
    public void winesAreMovedSinglyAndInBatch() throws Exception {
        // The first load hands the presenter the collection read before its orderings were stored, then the one read after.
        openCollection(true);
        // Brut Réserve is first in its group. Move back swaps it with Sancerre, so ordering 401
        // goes to order 2 and 402 to order 1.
        row(wine("Brut Réserve")).findViewById(R.id.wine_row_more).performClick();
        idle();
        choose(string(R.string.move_back));
        waitFor("moved back", () -> order(401) == 2 && order(402) == 1
                && wineNames().subList(0, 2).equals(List.of("Sancerre Les Caillottes", "Brut Réserve")));

        // A pull to refresh on a busy device: the screen handles the reload's messages once it has run through.
        ManagerWineResults listed = ManagerCollectionDetailsPresenter.wineResults;
        fragment.onRefresh();
        busyUntil(() -> ManagerCollectionDetailsPresenter.wineResults != listed && appIdle());
        waitFor("reloaded", () -> presenter().isDoneLoading());

        row(wine("Rioja Reserva")).findViewById(R.id.wine_row_more).performClick();
        idle();
        choose(string(R.string.change_group));
        pick("Sparkling & White");
        // Ordering 408 is Rioja Reserva's row; both the stored group_id and the shown wine's group
        // must become 41.
        waitFor("group changed", () -> groupOf(408) == 41 && wine("Rioja Reserva").getGroup().getId() == 41);

        overflow(string(R.string.batch_move));
        // In batch mode a tap on a row selects it instead of opening it.
        row(wine("Willamette Pinot Noir")).performClick();
        row(wine("Napa Cabernet Sauvignon")).performClick();
        idle();
        fragment.getView().findViewById(R.id.batch_confirm).performClick();
        idle();
        // The list dialog that follows batch_confirm chooses the destination group for every
        // selected wine.
        pick("Sparkling & White");
        // Orderings 406 and 407 belong to the Pinot Noir and the Cabernet, so both stored rows and
        // both shown wines must move to group 41.
        waitFor("batch moved", () -> groupOf(406) == 41 && groupOf(407) == 41
                && wine("Napa Cabernet Sauvignon").getGroup().getId() == 41 && wine("Willamette Pinot Noir").getGroup().getId() == 41);
    }

    /** Confirming a batch move with no wine ticked. */
    @Test
    public void batchMoveNeedsOneWine() throws Exception {
        openCollection();
        overflow(string(R.string.batch_move));
        fragment.getView().findViewById(R.id.batch_confirm).performClick();
        // With nothing selected, batch_confirm shows please_select_one_wine.
        waitForSnackbar(activity, R.string.please_select_one_wine);
    }

    /** A team user adds wine 109 to "Red" by its id; the upload job puts it in the stand-in's collection. */
    @Test
    public void wineIsAddedToGroupById() throws Exception {
        // The add by wine id option is tested with user 7 marked as a team user.
        store.update("users", 7, patch("is_team_lorlerel", true));
        openCollection();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels job 126 that the screen already scheduled, so the pending check below proves
        // that adding the wine scheduled it again.
        jobs.cancel(126);

        tapHeader("Red", R.id.buttonOne);
        choose(string(R.string.add_by_wine_id));
        // The dialog is found by its class-name tag in the fragment's child manager.
        AddByIdDialog byId = (AddByIdDialog) fragment.getChildFragmentManager().findFragmentByTag(AddByIdDialog.class.getName());
        // Saved with no id typed, the dialog stays open for one.
        byId.getView().findViewById(R.id.save_button).performClick();
        idle();
        assertTrue(byId.isAdded());
        byId.edit_id.setText("109");
        byId.getView().findViewById(R.id.save_button).performClick();
        // The wine is shown in Red (group 42) right away, before any upload.
        waitFor("wine shown in Red", () -> wines().stream().anyMatch(w -> w.getId() == 109 && w.getGroup().getId() == 42));
        assertNotNull(shadowOf(jobs).getPendingJob(126));

        // The system runs the enqueued job on its worker thread.
        runQueuedJob(126, ManagerUploadDirtyWines.class);
        // The upload must store an ordering in group 42 whose tag links vintage 211 to this
        // collection; a missing tag counts as not yet.
        waitFor("wine in the collection", () -> store.where("orderings", "group_id", 42).stream().anyMatch(o -> {
            JsonObject tag = store.get("tags", o.get("collection_vintage_tag_id").getAsLong());
            return tag != null && tag.get("vintage_id").getAsLong() == 211 && tag.get("collection_id").getAsLong() == COLLECTION;
        }));
        // Once uploaded, the shown wine 109 must no longer be dirty.
        waitFor("uploaded wine shown", () -> wines().stream().anyMatch(w -> w.getId() == 109 && !w.isDirty()));
    }

    /** Download CSV, XLSX and PDF, each opened through the FileProvider; view the code of a private collection. */
    @Test
    public void dataIsDownloadedAndOpenedAndCodeShown() throws Exception {
        // The collection is made private so that the code option can be checked at the end.
        store.update("collections", COLLECTION, patch("public", false));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        downloadsInExternalStorage();
        openCollection();

        // Each entry gives the menu label, the file extension and a marker the downloaded bytes
        // must contain. "PK" is the ZIP signature that XLSX files begin with, and "%PDF" begins
        // PDF files.
        String[][] kinds = {{"CSV", "csv", "Brut Réserve"}, {"XLSX", "xlsx", "PK"}, {"PDF", "pdf", "%PDF"}};
        for (String[] kind : kinds) {
            overflow(string(R.string.download_data));
            choose(string(R.string.download) + " AS " + kind[0]);
            Intent[] view = new Intent[1];
            waitFor("view " + kind[0], () -> {
                // Takes the started activities one at a time and skips any that are not
                // ACTION_VIEW until the viewer intent appears.
                Intent intent = shadowOf(app).getNextStartedActivity();
                if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) view[0] = intent;
                return view[0] != null;
            });
            assertEquals("content", view[0].getData().getScheme());
            assertEquals("com.lorlerel.manager.provider", view[0].getData().getAuthority());
            // The file is named after collection id 21 under a Download folder and is served
            // through the app's FileProvider authority.
            assertTrue(view[0].getData().getPath().endsWith("/Download/21." + kind[1]));
            assertEquals(MimeTypeMap.getSingleton().getMimeTypeFromExtension(kind[1]), view[0].getType());
            // Without the read grant, the viewing app could not open the content Uri.
            assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads the file back through the content resolver, so the check covers the provider
            // serving it and not only the written file.
            try (InputStream in = app.getContentResolver().openInputStream(view[0].getData())) {
                in.transferTo(bytes);
            }
            assertTrue(kind[0], bytes.toString(StandardCharsets.UTF_8).contains(kind[2]));
        }

        overflow(string(R.string.view_collection_code));
        assertEquals("HSW21", ((TextView) dialog(DisplayCodeDialog.class).getView().findViewById(R.id.dialog_text)).getText().toString());
    }

    /** Delete the collection; the screen closes. */
    @Test
    public void collectionIsDeleted() throws Exception {
        openCollection();
        overflow(string(R.string.delete_collection));
        confirm();
        // Deletion must remove the stored collection and close the screen.
        waitFor("deleted", () -> store.get("collections", COLLECTION) == null && activity.isFinishing());
    }
}
