/*
 * Drives the import screens through Robolectric, starting from data written straight into the
 * store and acting only through the taps a user would make. storeImport and confirmStoredRow build
 * imports, columns and rows in a known state. openImports, openImportRows and tab reach the lists,
 * and tapTrash, pick and pickFile act on them. Each test then checks both the views and what the
 * store holds. Most checks poll with waitFor until the expected state appears, so they do not
 * depend on when the app's requests finish.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Import;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.imports.createimport.CreateImportActivity;
import com.lorlerel.manager.sections.imports.createimport.CreateImportFragment;
import com.lorlerel.manager.sections.imports.importrow.ImportRowActivity;
import com.lorlerel.manager.sections.imports.importrow.ImportRowFragment;
import com.lorlerel.manager.sections.imports.importrows.ImportRowType;
import com.lorlerel.manager.sections.imports.importrows.ImportRowsActivity;
import com.lorlerel.manager.sections.imports.importrows.ImportRowsFragment;
import com.lorlerel.manager.sections.imports.imports.ImportsFragment;
import com.lorlerel.manager.tools.OneSignalNotificationService;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Spreadsheet imports, the OneSignal import notification. */
public class ImportsTest extends AppTest {

    /** The seed channel, once its collections list (saved on the device) shows. */
    private HomeActivity openChannelWithCollections() throws Exception {
        HomeActivity home = openChannel();
        // The three conditions run in order, so the later lookups never run on a null view or a
        // missing list. The count must be exactly one, so a second listed collection would make
        // this wait time out rather than pass.
        waitFor("channel's collections", () -> homeFragment(home).getView() != null
                && homeFragment(home).getView().findViewById(R.id.recycler_view) != null
                && count(homeFragment(home).getView().findViewById(R.id.recycler_view), Collection.class) == 1);
        return home;
    }

    /** A processed import of the seed collection, its rows named by the given wine names (column "Wine name"). */
    private long storeImport(String name, String... wines) {
        // Every processing flag is set true and status is processed, so the stored import looks
        // fully processed. The top-level cells array starts empty because each row below carries
        // its own single cell in its data array.
        JsonObject imp = new JsonObject();
        imp.addProperty("collection_id", COLLECTION);
        imp.addProperty("channel_id", CHANNEL);
        imp.addProperty("user_id", 7);
        imp.addProperty("name", name);
        imp.addProperty("status", "processed");
        imp.addProperty("ignore_first_row", true);
        imp.addProperty("use_latest_vintage", false);
        imp.addProperty("replace_collection", false);
        imp.addProperty("headers_digitalized", true);
        imp.addProperty("headers_mapped", true);
        imp.addProperty("all_rows_digitalized", true);
        imp.addProperty("all_rows_match_attempted", true);
        imp.add("cells", new JsonArray());
        // insert returns the stored object with its id filled in. That id links the column and
        // every row created below to this import.
        long importId = store.insert("imports", imp).get("id").getAsLong();
        JsonObject column = new JsonObject();
        column.addProperty("import_id", importId);
        column.addProperty("number", 1);
        column.addProperty("name", "Wine name");
        // mapping_id 11 is the mapping that the create-import test later expects after the user
        // picks "Wine name". That is why each row's single cell is read as a wine name.
        column.addProperty("mapping_id", 11);
        long columnId = store.insert("import_columns", column).get("id").getAsLong();
        // One row is created per wine, in the order given. With no wines the import still gets its
        // column but has no rows.
        for (int i = 0; i < wines.length; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("import_id", importId);
            // Row numbers start at 1, so after rowsOfImport sorts by number, index 0 is the first
            // wine passed in.
            row.addProperty("number", i + 1);
            row.addProperty("confirmed", false);
            row.addProperty("imported", false);
            row.addProperty("archived", false);
            // Rows start unconfirmed, not imported and not archived, all landing in the
            // Unconfirmed tab. wine_id 0 is the unmatched value that an un-confirmed row returns
            // to in importRowsByTabUnconfirmAndIgnore.
            row.addProperty("queried_for_suggestions", true);
            row.addProperty("wine_id", 0);
            row.addProperty("tag_id", 0);
            row.add("parameters", new JsonArray());
            JsonObject cell = new JsonObject();
            // Cell ids are derived from the import id and the row index. For example, import 3
            // with its third wine (i = 2) gives 3 * 1000 + 2 = 3002. Ids stay distinct across
            // imports only while each import has fewer than 1000 rows.
            cell.addProperty("id", importId * 1000 + i);
            cell.addProperty("column_id", columnId);
            cell.addProperty("mapping_id", 11);
            cell.addProperty("value", wines[i]);
            JsonArray data = new JsonArray();
            data.add(cell);
            row.add("data", data);
            store.insert("import_rows", row);
        }
        return importId;
    }

    /**
     * Drawer Imports -> View imports: the channel's imports list. The entry closes the drawer; its closing motion
     * (which Robolectric does not animate) is reported to the activity as the drawer would report it.
     */
    private ImportsFragment openImports(HomeActivity home) {
        return openFromDrawer(home, R.id.imports, R.id.view_imports, ImportsFragment.class);
    }

    /** Taps the button of a row: archive an import; ignore a row, or un-confirm a confirmed one. */
    private <T> void tapTrash(RecyclerView list, Class<T> type, Predicate<T> which) {
        tapIn(list, type, which, R.id.trash);
    }

    @Test
    public void importsListShowsChannelImportsAndArchivesOne() throws Exception {
        // Two imports are stored so that archiving one leaves a count of exactly one. Only the
        // first id is kept, because only that one is targeted.
        long importId = storeImport("Spring list", "Barossa Shiraz");
        storeImport("Summer list", "Provence Rose");
        HomeActivity home = openChannel();
        ImportsFragment imports = openImports(home);
        RecyclerView list = imports.getView().findViewById(R.id.recycler_view);
        waitFor("two imports", () -> count(list, Import.class) == 2);

        tapTrash(list, Import.class, i -> i.getId() == importId);
        // The archive confirmation is a child of the imports fragment, so it is looked up through
        // the fragment's child manager rather than the activity's.
        ConfirmationDialog confirm = (ConfirmationDialog) imports.getChildFragmentManager().findFragmentByTag("ConfirmationDialog");
        confirm.getView().findViewById(R.id.affirmativeButton).performClick();

        // The import drops out of the list, but the store still returns it with status archived,
        // so archiving marks the import instead of deleting it.
        waitFor("archived import gone", () -> count(list, Import.class) == 1);
        assertEquals("archived", store.get("imports", importId).get("status").getAsString());
    }

    @Test
    public void importNotificationOpensImportRows() throws Exception {
        // An import uploaded elsewhere: this device has never listed it.
        long importId = storeImport("Spring list", "Barossa Shiraz", "Rioja Reserva");
        // The channel is opened before the notification arrives, so the app already has a session
        // and a selected channel when the link is handled.
        openChannel();

        // The payload's universal_link carries import_id and collection_id as query parameters.
        // Those values must end up in the intent that the notification opens.
        OneSignalNotificationService service = Robolectric.buildService(OneSignalNotificationService.class).create().get();
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = new OSNotificationPayload();
        received.payload.additionalData = new JSONObject().put("universal_link",
                "https://app.example.com/imports?import_id=" + importId + "&collection_id=" + COLLECTION);
        // onNotificationProcessing is not public on NotificationExtenderService, so it is looked
        // up and made accessible by reflection. The service must return true for the rest of the
        // test to apply.
        Method processing = NotificationExtenderService.class.getDeclaredMethod("onNotificationProcessing", OSNotificationReceivedResult.class);
        processing.setAccessible(true);
        assertTrue((Boolean) processing.invoke(service, received));

        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Exactly one notification must have been posted. Its content intent is unwrapped through
        // the PendingIntent shadow, and it must target ImportRowsActivity.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        Intent opened = shadowOf(tap).getSavedIntent();
        assertEquals(ImportRowsActivity.class.getName(), opened.getComponent().getClassName());

        // Launching with that very intent shows whether it carries enough to load the import. The
        // first tab title must end in "(2)" for the two stored rows, and the title must show the
        // import's name.
        ImportRowsActivity rows = launch(ImportRowsActivity.class, opened);
        waitFor("the import's rows", () -> rows.pager.getAdapter() != null && rows.pager.getAdapter().getPageTitle(0).toString().endsWith("(2)"));
        assertEquals("Spring list", rows.title.getText().toString());
    }

    /** Drawer Imports -> New import: the form, with its "How it works" dialog. */
    private CreateImportFragment newImport(HomeActivity home) throws Exception {
        drawer(home, R.id.imports, R.id.new_import);
        CreateImportActivity create = nextOf(CreateImportActivity.class);
        CreateImportFragment form = (CreateImportFragment) create.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The form shows a DisplayTextDialog as soon as it opens. This fails if the dialog is not
        // already a child fragment at that moment.
        assertTrue(form.getChildFragmentManager().findFragmentByTag("DisplayTextDialog") != null);
        return form;
    }

    /** The file picker (ACTION_OPEN_DOCUMENT) returns a CSV the test wrote, through the app's FileProvider. */
    private void pickFile(CreateImportFragment form, String fileName, String csv) throws Exception {
        // Tapping upload must start an ACTION_OPEN_DOCUMENT request for a result. The test then
        // answers that same request itself instead of a real picker.
        form.getView().findViewById(R.id.upload_button).performClick();
        idle();
        Intent picker = shadowOf(form.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The CSV goes under the app's files directory, so FileProvider with authority
        // "<package>.provider" can issue a content URI for it. That URI takes the place of the
        // picked document.
        File file = new File(app.getFilesDir(), fileName);
        Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);
        // RESULT_OK with the URI is delivered against the picker intent. idle then lets the form
        // read the file before the caller continues.
        shadowOf(form.getActivity()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    @Test
    public void newImportUploadsCsvAndMapsItsColumns() throws Exception {
        // The collections list must have loaded before the selector can offer "Spring Wine List".
        CreateImportFragment form = newImport(openChannelWithCollections());
        ((WRButtonView) form.getView().findViewById(R.id.collectionSelector)).wrButton.performClick();
        idle();
        pick(form.getChildFragmentManager(), "Spring Wine List");
        // The file has three columns and two data lines. Its name without ".csv" becomes the
        // default import name, which is checked next.
        pickFile(form, "autumn_list.csv", "Wine,Producer,Vintage\nBarossa Shiraz,Kangaroo Flat,2019\nRioja Reserva,Bodegas Valdemar,2016\n");
        assertEquals("autumn_list", ((WRInputView) form.getView().findViewById(R.id.importName)).getText());
        ((WRCheckBox) form.getView().findViewById(R.id.headings)).setChecked(true);
        // The first submit uploads the file. It shows the matching section with one row per CSV
        // column, so the wait expects 3 child rows.
        form.getView().findViewById(R.id.submit_import_button).performClick();

        LinearLayout columns = form.getView().findViewById(R.id.matchColumnsLL);
        waitFor("the file's columns", () -> columns.getVisibility() == View.VISIBLE && columns.getChildCount() == 3);
        // No import exists before the upload (newImportAsksForCollectionThenFileThenName shows the
        // store starts empty), so the first stored import is this one.
        JsonObject imp = store.all("imports").get(0);
        long importId = imp.get("id").getAsLong();
        assertEquals(COLLECTION, imp.get("collection_id").getAsLong());
        assertEquals("autumn_list", imp.get("name").getAsString());
        // "Producer" and "Vintage" name mapping options and come mapped; "Wine" is mapped by the user.
        LinearLayout wineRow = null;
        // In each column row, child 1 is the column name and child 2 is the mapping button. The
        // loop keeps the row whose name is "Wine".
        for (int i = 0; i < columns.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) columns.getChildAt(i);
            if (((TextView) row.getChildAt(1)).getText().toString().equals("Wine")) wineRow = row;
        }
        // The column names get their share of the screen's width.
        idle();
        assertTrue(wineRow.getChildAt(1).getWidth() > 0);
        ((WRButtonView) wineRow.getChildAt(2)).wrButton.performClick();
        idle();
        // Picking "Wine name" maps the Wine column. The wait then confirms that the store gave
        // that column mapping_id 11.
        pick(form.getChildFragmentManager(), "Wine name");
        waitFor("column mapped", () -> store.where("import_columns", "import_id", importId).stream()
                .anyMatch(c -> c.get("name").getAsString().equals("Wine") && c.get("mapping_id").getAsLong() == 11));

        // The second submit finishes the import and shows a ConfirmationDialog with the
        // import_done text. With headings checked, the header line is not a row, so two rows are
        // stored. One row's year is 2019, taken from the Vintage column.
        form.getView().findViewById(R.id.submit_import_button).performClick();
        waitFor("import done", () -> form.getChildFragmentManager().findFragmentByTag("ConfirmationDialog") != null);
        ConfirmationDialog done = (ConfirmationDialog) form.getChildFragmentManager().findFragmentByTag("ConfirmationDialog");
        assertEquals(app.getString(R.string.import_done), ((TextView) done.getView().findViewById(R.id.message)).getText().toString());
        List<JsonObject> rows = store.where("import_rows", "import_id", importId);
        assertEquals(2, rows.size());
        assertEquals("processed", store.get("imports", importId).get("status").getAsString());
        assertTrue(rows.stream().anyMatch(r -> r.get("year").getAsString().equals("2019")));
    }

    @Test
    public void newImportAsksForCollectionThenFileThenName() throws Exception {
        CreateImportFragment form = newImport(openChannelWithCollections());
        View submit = form.getView().findViewById(R.id.submit_import_button);
        // Each refused submit shows its own snackbar, in the order collection, file, name. Every
        // check is reached only after the earlier inputs are filled in.
        submit.performClick();
        waitFor("collection error", () -> snackbarShown(form.getActivity(), app.getString(R.string.first_select_collection)));

        ((WRButtonView) form.getView().findViewById(R.id.collectionSelector)).wrButton.performClick();
        idle();
        pick(form.getChildFragmentManager(), "Spring Wine List");
        submit.performClick();
        waitFor("file error", () -> snackbarShown(form.getActivity(), app.getString(R.string.select_file_error)));

        pickFile(form, "list.csv", "Wine\nBarossa Shiraz\n");
        ((WRInputView) form.getView().findViewById(R.id.importName)).setText("");
        submit.performClick();
        waitFor("name error", () -> snackbarShown(form.getActivity(), app.getString(R.string.enter_import_error)));
        // None of the three refused submits stored an import.
        assertTrue(store.all("imports").isEmpty());
    }

    /** The stored rows of an import, by their number. */
    private List<JsonObject> rowsOfImport(long importId) {
        List<JsonObject> rows = store.where("import_rows", "import_id", importId);
        // Sorting by number, instead of relying on store order, makes index i the row for the
        // (i+1)th wine given to storeImport.
        rows.sort(Comparator.comparingLong(r -> r.get("number").getAsLong()));
        return rows;
    }

    /** Marks a stored row as matched to a wine and confirmed, as the server holds it once confirmed. */
    private void confirmStoredRow(JsonObject row, long wineId, String year) {
        JsonObject patch = new JsonObject();
        patch.addProperty("wine_id", wineId);
        patch.addProperty("confirmed", true);
        patch.addProperty("year", year);
        // Only wine_id, confirmed and year change. imported and archived stay false, so the row
        // counts under the Confirmed tab.
        store.update("import_rows", row.get("id").getAsLong(), patch);
    }

    /** Imports list -> tap the import: its rows by tab. */
    private ImportRowsActivity openImportRows(long importId) throws Exception {
        HomeActivity home = openChannel();
        ImportsFragment imports = openImports(home);
        // The row screen is reached by tapping the import in the list, so it receives whatever
        // that tap passes. Callers wait on tabTitles afterwards, because only the adapter's
        // existence is awaited here.
        tapRow(imports.getView().findViewById(R.id.recycler_view), Import.class, i -> i.getId() == importId);
        ImportRowsActivity rows = nextOf(ImportRowsActivity.class);
        waitFor("the rows' tabs", () -> rows.pager.getAdapter() != null);
        return rows;
    }

    /** "Unconfirmed (2)" and so on: the tab titles, which carry each tab's row count. */
    private static String tabTitles(ImportRowsActivity rows) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.pager.getAdapter().getCount(); i++) {
            // Page 0 gets no separator and later pages get ", ", which gives the same format tabs
            // builds, so the two can be compared as plain strings.
            titles.append(i == 0 ? "" : ", ").append(rows.pager.getAdapter().getPageTitle(i));
        }
        return titles.toString();
    }

    private String tabs(int unconfirmed, int confirmed, int added, int ignored) {
        // Titles come from string resources in tab order Unconfirmed, Confirmed, Added, Ignored.
        // For example, tabs(2, 1, 0, 0) yields the Unconfirmed title with " (2)", Confirmed with "
        // (1)", and Added and Ignored each with " (0)".
        return app.getString(R.string.unconfirmed) + " (" + unconfirmed + "), " + app.getString(R.string.confirmed) + " (" + confirmed + "), "
                + app.getString(R.string.added) + " (" + added + "), " + app.getString(R.string.ignored) + " (" + ignored + ")";
    }

    /** The list of one tab, shown by swiping to it. */
    private RecyclerView tab(ImportRowsActivity rows, int position) {
        // Paging happens without smooth scrolling, and idle lets the page's fragment be created
        // before it is searched for.
        rows.pager.setCurrentItem(position, false);
        idle();
        // The position is mapped to its ImportRowType. The loop then picks the ImportRowsFragment
        // whose importRowType argument is that same enum constant, compared by identity.
        ImportRowType type = ImportRowType.getImportRowTypeBasedOffTabPosition(position);
        for (Fragment f : rows.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImportRowsFragment && f.getArguments().getSerializable("importRowType") == type) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        // When no fragment has that type, the page was never created, and the test fails here with
        // the missing type in the message.
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void importRowsByTabUnconfirmAndIgnore() throws Exception {
        // Three rows, with the first confirmed to wine 109, so the tabs start at 2 unconfirmed and
        // 1 confirmed.
        long importId = storeImport("Spring list", "Barossa Shiraz", "Rioja Reserva", "House red");
        confirmStoredRow(rowsOfImport(importId).get(0), 109, "2019");
        ImportRowsActivity rows = openImportRows(importId);
        waitFor("rows by tab", () -> tabTitles(rows).equals(tabs(2, 1, 0, 0)));
        assertEquals("Spring list", rows.title.getText().toString());

        RecyclerView unconfirmed = tab(rows, 0);
        // Ignoring an unconfirmed row asks first. The dialog lives in that tab fragment's child
        // manager, so the fragment is found by its UNCONFIRMED argument.
        tapTrash(unconfirmed, ImportRow.class, r -> r.getName().equals("House red"));
        Fragment unconfirmedTab = rows.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ImportRowsFragment
                && f.getArguments().getSerializable("importRowType") == ImportRowType.UNCONFIRMED).findFirst().get();
        ((ConfirmationDialog) unconfirmedTab.getChildFragmentManager().findFragmentByTag("ConfirmationDialog"))
                .getView().findViewById(R.id.affirmativeButton).performClick();
        // "House red" moves from Unconfirmed to Ignored, giving (1, 1, 0, 1). Its stored row,
        // number 3 and so index 2, is now archived.
        waitFor("row ignored", () -> tabTitles(rows).equals(tabs(1, 1, 0, 1)));
        assertTrue(store.get("import_rows", rowsOfImport(importId).get(2).get("id").getAsLong()).get("archived").getAsBoolean());

        // On the Confirmed tab, the same button un-confirms the row with no dialog. The row
        // returns to Unconfirmed with confirmed false and wine_id back to 0.
        tapTrash(tab(rows, 1), ImportRow.class, r -> r.getName().equals("Barossa Shiraz"));
        waitFor("row un-confirmed", () -> tabTitles(rows).equals(tabs(2, 0, 0, 1)));
        JsonObject first = rowsOfImport(importId).get(0);
        assertFalse(first.get("confirmed").getAsBoolean());
        assertEquals(0, first.get("wine_id").getAsLong());
    }

    @Test
    public void importRowMatchesSuggestedWineWithVintageAndConfirms() throws Exception {
        // The import has one row, so the predicate r -> true selects it. The row text includes the
        // vintage, while the chosen wine's name does not.
        long importId = storeImport("Spring list", "Barossa Shiraz 2019");
        ImportRowsActivity rows = openImportRows(importId);
        waitFor("rows by tab", () -> tabTitles(rows).equals(tabs(1, 0, 0, 0)));
        tapRow(tab(rows, 0), ImportRow.class, r -> true);
        ImportRowActivity rowScreen = nextOf(ImportRowActivity.class);
        ImportRowFragment row = (ImportRowFragment) rowScreen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImportRowFragment).findFirst().get();

        // Suggested matches: wines whose names share words with the row.
        PotentialMatch match = tapRow(row.recyclerView, PotentialMatch.class, m -> m.getWine().getId() == 109);
        waitFor("match chosen", () -> row.confirmButton.getVisibility() == View.VISIBLE);
        long rowId = rowsOfImport(importId).get(0).get("id").getAsLong();
        assertEquals(109, store.get("import_rows", rowId).get("wine_id").getAsLong());

        // The vintage picker writes year "2019" to the stored row. The has("year") check keeps the
        // wait from failing on a row that has no year yet.
        row.vintageButton.performClick();
        idle();
        pick(row.getChildFragmentManager(), "2019");
        waitFor("vintage saved", () -> store.get("import_rows", rowId).has("year")
                && store.get("import_rows", rowId).get("year").getAsString().equals("2019"));

        row.confirmButton.performClick();
        waitFor("row confirmed", () -> store.get("import_rows", rowId).get("confirmed").getAsBoolean());
        // The last row of the tab confirmed: the screen moves on past it, back to the tabs.
        waitFor("back to the tabs", rowScreen::isFinishing);
        // Back on the tabs, the row has moved to Confirmed (0, 1, 0, 0). The match's wine is named
        // "Barossa Shiraz", without the "2019" that was in the row text.
        waitFor("row in Confirmed", () -> tabTitles(rows).equals(tabs(0, 1, 0, 0)));
        assertEquals("Barossa Shiraz", match.getWine().getName());
    }

    @Test
    public void publishAppendsConfirmedRowsWinesToTheCollection() throws Exception {
        // Two rows, only the first confirmed, so appending should move just that one row.
        long importId = storeImport("Spring list", "Barossa Shiraz", "House red");
        confirmStoredRow(rowsOfImport(importId).get(0), 109, "2019");
        ImportRowsActivity rows = openImportRows(importId);
        waitFor("rows by tab", () -> tabTitles(rows).equals(tabs(1, 1, 0, 0)));

        // The overflow item opens a MultipleChoiceDialog. option1 is the append choice, as the
        // append_sure text of the confirmation that follows shows.
        shadowOf(rows).clickMenuItem(R.id.action_overflow);
        idle();
        ((MultipleChoiceDialog) rows.getSupportFragmentManager().findFragmentByTag("MultipleChoiceDialog"))
                .getView().findViewById(R.id.option1).performClick();
        idle();
        ConfirmationDialog sure = (ConfirmationDialog) rows.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
        assertEquals(app.getString(R.string.append_sure), ((TextView) sure.getView().findViewById(R.id.message)).getText().toString());
        sure.getView().findViewById(R.id.affirmativeButton).performClick();

        // The confirmed row moves to Added, giving (1, 0, 1, 0), while the unconfirmed row stays
        // put. The import keeps replace_collection false, and the row is marked imported.
        waitFor("row added", () -> tabTitles(rows).equals(tabs(1, 0, 1, 0)));
        assertEquals(false, store.get("imports", importId).get("replace_collection").getAsBoolean());
        assertTrue(rowsOfImport(importId).get(0).get("imported").getAsBoolean());
        // The collection now holds the confirmed row's wine (2019) besides its own eight.
        List<JsonObject> tags = store.where("tags", "collection_id", COLLECTION);
        // The wine shows up as a tag of the collection with wine_id 109. Its vintage has year
        // 2019, and exactly one ordering points at that tag.
        JsonObject shiraz = tags.stream().filter(t -> t.get("wine_id").getAsLong() == 109).findFirst().get();
        assertEquals(2019, store.get("vintages", shiraz.get("vintage_id").getAsLong()).get("year").getAsLong());
        assertEquals(1, store.where("orderings", "collection_vintage_tag_id", shiraz.get("id").getAsLong()).size());
    }
}
