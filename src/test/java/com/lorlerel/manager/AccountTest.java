/*
 * Exercises the account screens end to end against the shared in-process API server, each test
 * starting from openChannel, which makes the seed account paid, logs in and selects the seed
 * channel. Screens under the drawer's Account section are reached through fromAccountSection. User
 * actions are simulated by setting widget values and performing clicks; waitFor then runs the main
 * looper until the screen or the server's store reflects the change. Assertions check both the
 * widgets and the store records, so a test fails if a request never left the app even when the
 * screen looks right. The private helpers at the end wrap the drawer route, the add-user dialog
 * and reading permission rows.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Invoice;
import com.lorlerel.manager.models.Permission;
import com.lorlerel.manager.sections.accounts.companyprofile.CompanyProfileFragment;
import com.lorlerel.manager.sections.accounts.manageusers.ManageUsersActivity;
import com.lorlerel.manager.sections.accounts.manageusers.ManageUsersFragment;
import com.lorlerel.manager.sections.accounts.manageusers.PermissionDialog;
import com.lorlerel.manager.sections.accounts.payments.PaymentsFragment;
import com.lorlerel.manager.sections.accounts.usage.AccountUsageFragment;
import com.lorlerel.manager.sections.collections.collections.CollectionsFragment;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.tools.Tools;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Company profile, account usage, manage users (account, channel, collection), payments. */
public class AccountTest extends AppTest {

    /** The account's details, edited and saved. */
    @Test
    public void companyProfileIsSaved() throws Exception {
        HomeActivity home = openChannel();
        // The cast is needed because the helper returns a plain Fragment; openFromDrawer has
        // already waited for the screen's first load, so that load cannot overwrite the text typed
        // below.
        CompanyProfileFragment profile = (CompanyProfileFragment) fromAccountSection(home, R.id.company_profile, CompanyProfileFragment.class);
        assertEquals("Harbor Street Wine Bar", profile.companyNameEditText.getText());
        assertEquals("120 Harbor Street", profile.al1EditText.getText());

        // Only name and city change; the zip code is asserted afterwards to prove an update keeps
        // the fields it was not given.
        profile.companyNameEditText.setText("Harbor Street Wines");
        profile.cityEditText.setText("Oakland");
        profile.updateButton.performClick();
        String saved = app.getString(R.string.change_info_success);
        // The snackbar is the only sign that the request finished, so the store is read only after
        // it shows.
        waitFor("saved", () -> snackbarShown(home, saved));

        JsonObject account = store.get("accounts", ACCOUNT);
        assertEquals("Harbor Street Wines", account.get("name").getAsString());
        assertEquals("Oakland", account.get("city").getAsString());
        assertEquals("94111", account.get("zip_code").getAsString());
        // The new name must also reach the cached selectedAccountName preference, not only the
        // server.
        assertEquals("Harbor Street Wines", Tools.getSharedPreferences().getString("selectedAccountName", ""));
    }

    /** An empty company name is refused and nothing is sent. */
    @Test
    public void companyProfileNeedsName() throws Exception {
        HomeActivity home = openChannel();
        CompanyProfileFragment profile = (CompanyProfileFragment) fromAccountSection(home, R.id.company_profile, CompanyProfileFragment.class);
        profile.companyNameEditText.setText("");
        profile.updateButton.performClick();
        String message = app.getString(R.string.please_fill_required_fields);
        waitFor("required fields message", () -> snackbarShown(home, message));
        // The stored name is still the seed value, so no update reached the server.
        assertEquals("Harbor Street Wine Bar", store.get("accounts", ACCOUNT).get("name").getAsString());
    }

    /** Plan, renewal, features and counts of the account. */
    @Test
    public void accountUsageShowsPlanAndMetrics() throws Exception {
        HomeActivity home = openChannel();
        AccountUsageFragment usage = (AccountUsageFragment) fromAccountSection(home, R.id.account_usage, AccountUsageFragment.class);
        // The metrics fill in after a load, so the test waits for the venue value to be non-empty
        // before reading any field.
        waitFor("metrics", () -> usage.venueValue.getText().length() > 0);
        assertEquals("Professional", usage.planName.getText().toString());
        // makePaid sets next_billing_at to 2030-01-01; only the year is checked, so the displayed
        // date format does not matter.
        assertTrue(usage.planRenews.getText().toString().contains("2030"));
        // One venue is in use out of the max_venues of 5 that makePaid puts in the subscription's
        // parameters.
        assertEquals("1 / 5", usage.venueValue.getText().toString());
        assertEquals("1", usage.channelsValue.getText().toString());
        assertEquals("1", usage.collectionsValue.getText().toString());
        assertEquals("8", usage.skusValue.getText().toString());
        assertEquals("2", usage.usersValue.getText().toString());
        assertEquals("4", usage.customersValue.getText().toString());
        // makePaid sets has_automated_imports to true, so imports show the enabled string.
        assertEquals(app.getString(R.string.enabled), usage.importsValue.getText().toString());
        assertEquals(app.getString(R.string.enabled), usage.emailValue.getText().toString());
    }

    /** At account level: add a user by email with a role, change the role, remove the user. */
    @Test
    public void accountUsersAddChangeRemove() throws Exception {
        HomeActivity home = openChannel();
        ManageUsersFragment users = (ManageUsersFragment) fromAccountSection(home, R.id.manage_users, ManageUsersFragment.class);
        RecyclerView list = users.getView().findViewById(R.id.recycler_view);
        // At the start, the seed manager is the account's only user.
        waitFor("account users", () -> emails(list).equals(List.of("manager@example.com")));

        // Add as editor.
        shadowOf(home).clickMenuItem(R.id.action_add);
        // permissionDialog returns only after the dialog's view exists and its delayed focus has
        // run, so the typed email is not disturbed.
        PermissionDialog add = permissionDialog(users);
        add.email.setText("sommelier@example.com");
        add.edit.setChecked(true);
        add.getView().findViewById(R.id.save_button).performClick();
        waitFor("user added", () -> emails(list).contains("sommelier@example.com"));
        // The seed user is 7, so the test expects the new user to get id 8; the lookup keeps only
        // the account-level record.
        JsonObject added = accountPermissionOf(8);
        assertTrue(added.get("is_editor").getAsBoolean());
        assertFalse(added.get("is_admin").getAsBoolean());

        // Make them a manager.
        tapIn(list, Permission.class, p -> p.getUser_id() == 8, R.id.edit);
        // The edit dialog must open prefilled with the user's email and current editor role.
        PermissionDialog edit = permissionDialog(users);
        assertEquals("sommelier@example.com", edit.email.getText());
        assertTrue(edit.edit.isChecked());
        edit.manage.setChecked(true);
        edit.getView().findViewById(R.id.save_button).performClick();
        // The role change leaves the list of emails as it was, so the wait watches the stored
        // is_admin flag instead.
        waitFor("role changed", () -> store.get("permissions", added.get("id").getAsLong()).get("is_admin").getAsBoolean());

        // Remove them.
        tapIn(list, Permission.class, p -> p.getUser_id() == 8, R.id.trash);
        FragmentManager dialogs = users.getChildFragmentManager();
        // Both the fragment and its view must exist before the affirmative button can be found and
        // clicked.
        waitFor("confirmation", () -> dialogs.findFragmentByTag("ConfirmationDialog") != null && dialogs.findFragmentByTag("ConfirmationDialog").getView() != null);
        dialogs.findFragmentByTag("ConfirmationDialog").getView().findViewById(R.id.affirmativeButton).performClick();
        waitFor("user removed", () -> emails(list).equals(List.of("manager@example.com")));
        // The permission record is deleted from the store, not merely flagged.
        assertNull(store.get("permissions", added.get("id").getAsLong()));
    }

    /** Saving a user without an email is refused. */
    @Test
    public void addingUserNeedsEmail() throws Exception {
        HomeActivity home = openChannel();
        ManageUsersFragment users = (ManageUsersFragment) fromAccountSection(home, R.id.manage_users, ManageUsersFragment.class);
        shadowOf(home).clickMenuItem(R.id.action_add);
        PermissionDialog add = permissionDialog(users);
        // A role is checked, so the missing email is the only reason for the refusal.
        add.view.setChecked(true);
        add.getView().findViewById(R.id.save_button).performClick();
        String message = app.getString(R.string.please_enter_valid_entry);
        waitFor("valid entry message", () -> snackbarShown(home, message));
        // The dialog stays open after a refused save.
        assertTrue(add.isAdded());
        // No permission record was added: the count stays at the two the test starts with.
        assertEquals(2, store.all("permissions").size());
    }

    /** At collection level (the managed collection's overflow) and at channel level (drawer header "users"). */
    @Test
    public void collectionAndChannelUsersAreAdded() throws Exception {
        HomeActivity home = openChannel();
        waitFor("collections", () -> homeFragment(home) instanceof CollectionsFragment);
        // Tapping the seed collection starts the manager details activity, which nextOf then
        // launches.
        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Collection.class, c -> c.getId() == COLLECTION);
        ManagerCollectionDetailsActivity manager = nextOf(ManagerCollectionDetailsActivity.class);
        Fragment managed = manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The overflow is opened only after the presenter has finished loading and the
        // collection's admin flag is stored.
        waitForManagerScreen(manager);
        waitFor("collection loaded", () -> Tools.getSharedPreferences().getBoolean("selectedCollectionAdmin", false));
        shadowOf(manager).clickMenuItem(R.id.action_overflow);
        // This lets the overflow's multiple-choice dialog appear before choose looks for it.
        idle();
        choose(managed.getChildFragmentManager(), app.getString(R.string.manage_users));
        ManageUsersActivity collectionScreen = nextOf(ManageUsersActivity.class);
        ManageUsersFragment collectionUsers = (ManageUsersFragment) collectionScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView collectionList = collectionUsers.getView().findViewById(R.id.recycler_view);
        addUser(collectionScreen, collectionUsers, "sommelier@example.com");
        // The collection's list shows only the user added there, not the account's manager.
        waitFor("collection user added", () -> emails(collectionList).equals(List.of("sommelier@example.com")));
        List<JsonObject> atCollection = store.where("permissions", "collection_id", COLLECTION);
        assertEquals(1, atCollection.size());
        assertEquals(8, atCollection.get(0).get("user_id").getAsLong());

        // Back on the home screen: drawer header "users" lists the channel's users; a new email is invited.
        ManageUsersFragment channelUsers = openFromDrawer(home, 0, R.id.users, ManageUsersFragment.class);
        RecyclerView channelList = channelUsers.getView().findViewById(R.id.recycler_view);
        // The channel's list already shows the user who was added at collection level.
        waitFor("channel's user", () -> emails(channelList).equals(List.of("sommelier@example.com")));
        addUser(home, channelUsers, "host@example.com");
        waitFor("channel user added", () -> emails(channelList).contains("host@example.com"));
        // The invited email's user id is not known in advance, so it is found by email; get()
        // fails the test if no user was created.
        JsonObject host = store.all("users").stream().filter(u -> "host@example.com".equals(u.get("email").getAsString())).findFirst().get();
        JsonObject atChannel = store.where("permissions", "user_id", host.get("id").getAsLong()).get(0);
        assertEquals(CHANNEL, atChannel.get("channel_id").getAsLong());
        // addUser always checks the View role, so the channel permission is a viewer one.
        assertTrue(atChannel.get("is_viewer").getAsBoolean());
    }

    /** The account's invoices; each opens as a PDF of its own through the file provider. */
    @Test
    public void invoiceOpensAsPdf() throws Exception {
        // This must run before the download, so that the Downloads folder exists under the
        // external storage root that the file provider maps.
        downloadsInExternalStorage();
        HomeActivity home = openChannel();
        PaymentsFragment payments = (PaymentsFragment) fromAccountSection(home, R.id.payments, PaymentsFragment.class);
        RecyclerView list = payments.getView().findViewById(R.id.recycler_view);
        // The two invoices are 811 and 812; their rows load after the screen opens.
        waitFor("two invoices", () -> rows(list, Invoice.class).size() == 2);

        row(list, Invoice.class, i -> i.getId() == 811).findViewById(R.id.download).performClick();
        // A one-element array lets the lambda keep the intent it took from the queue.
        Intent[] viewer = new Intent[1];
        // Each poll consumes one started intent, so non-VIEW starts are skipped until the viewer's
        // intent arrives.
        waitFor("invoice opened", () -> (viewer[0] = shadowOf(home).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(viewer[0].getAction()));
        assertEquals("application/pdf", viewer[0].getType());
        assertEquals("content", viewer[0].getData().getScheme());
        // The URI must use the provider's authority, the package name followed by .provider.
        assertEquals(app.getPackageName() + ".provider", viewer[0].getData().getAuthority());
        // Without the read grant, the viewing app could not open the content URI.
        assertTrue((viewer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "811.pdf");
        // The first five bytes of the saved file must be the PDF header; ISO-8859-1 maps each byte
        // to one character.
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(5, in.read(head));
        }
        assertEquals("%PDF-", new String(head, "ISO-8859-1"));

        // The account's other invoice goes to its own file and leaves the first one as it was.
        row(list, Invoice.class, i -> i.getId() == 812).findViewById(R.id.download).performClick();
        // The shared viewer slot is reused to wait for the second VIEW intent.
        waitFor("second invoice opened", () -> (viewer[0] = shadowOf(home).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(viewer[0].getAction()));
        // Both files are read after the second download; each must still name its own invoice, so
        // the second download did not overwrite the first.
        for (long id : new long[]{811, 812}) {
            String text = new String(Files.readAllBytes(new File(file.getParentFile(), id + ".pdf").toPath()), "ISO-8859-1");
            assertTrue("invoice " + id, text.contains("Invoice " + id));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Drawer -> Account -> one of its entries; waits for its screen. */
    private Fragment fromAccountSection(HomeActivity home, int entry, Class<? extends Fragment> type) {
        // R.id.account is the drawer section; it is expanded only when the entry is not already
        // shown.
        return openFromDrawer(home, R.id.account, entry, type);
    }

    /** "+" in the toolbar, then the email with the View role. */
    private void addUser(BaseActivity screen, ManageUsersFragment users, String email) {
        // addUser only idles after saving and never waits for the result; callers wait on the list
        // or the store.
        shadowOf(screen).clickMenuItem(R.id.action_add);
        PermissionDialog add = permissionDialog(users);
        add.email.setText(email);
        add.view.setChecked(true);
        add.getView().findViewById(R.id.save_button).performClick();
        idle();
    }

    /**
     * The permission dialog is shown by the users fragment's child fragment manager, not by the
     * activity's.
     */
    private PermissionDialog permissionDialog(ManageUsersFragment users) {
        return dialog(users.getChildFragmentManager(), PermissionDialog.class);
    }

    private JsonObject accountPermissionOf(long userId) {
        // The user may also hold channel or collection permissions, so only the record for ACCOUNT
        // is kept; a missing record fails at the assertNotNull below.
        JsonObject found = store.where("permissions", "user_id", userId).stream()
                .filter(p -> p.get("account_id").getAsLong() == ACCOUNT).findFirst().orElse(null);
        assertNotNull(found);
        return found;
    }

    private static List<String> emails(RecyclerView list) {
        // Only Permission rows count, in adapter order; rows of other types are skipped.
        return rows(list, Permission.class).stream().map(Permission::getEmail).collect(Collectors.toList());
    }
}
