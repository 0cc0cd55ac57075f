/*
 * Drives the email campaign screens from the drawer and checks the records the app writes to the
 * test store. openEmails reaches the campaign list through the drawer's View or New item.
 * openCampaign taps seed campaign 731 in that list and waits until the sender name Harbor Street
 * is shown. It then returns the EmailFragment. menu opens the toolbar overflow and picks an option
 * by its label, which is how test, save, stage, finish and export are triggered. Dialogs are
 * fetched from child fragment managers and confirmed through their button ids.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.models.Campaign;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.sections.emails.EmailsFragment;
import com.lorlerel.manager.sections.emails.email.EmailActivity;
import com.lorlerel.manager.sections.emails.email.EmailFragment;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/** Email campaigns: list and archive, create, edit and save, test email, stage/finish/export. */
public class EmailsTest extends AppTest {
    /**
     * Seed campaign id used throughout; its title "April picks" and subject "Our spring picks for
     * you" are asserted below.
     */
    private static final long CAMPAIGN = 731;

    @Test
    public void archivingCampaignHidesItAndSavesIt() throws Exception {
        EmailsFragment emails = openEmails(false);
        RecyclerView list = emails.getView().findViewById(R.id.recycler_view);
        // tapIn clicks the trash view inside the campaign's row, not the row itself, which
        // openCampaign uses to open the campaign.
        tapIn(list, Campaign.class, c -> c.getId() == CAMPAIGN, R.id.trash);
        dialog(emails.getChildFragmentManager(), ConfirmationDialog.class).getView().findViewById(R.id.affirmativeButton).performClick();
        // Archiving must both set archived in the store and take the row out of the list; rowOf
        // gives a negative index when the row is absent.
        waitFor("campaign archived", () -> store.get("campaigns", CAMPAIGN).get("archived").getAsBoolean());
        waitFor("list without it", () -> rowOf(list, Campaign.class, c -> c.getId() == CAMPAIGN) < 0);
    }

    @Test
    public void newCampaignIsCreatedAndOpensWithItsName() throws Exception {
        // With createNew the drawer's New item is used, which opens a SingleFieldDialog asking for
        // the name.
        EmailsFragment emails = openEmails(true);
        DialogFragment nameDialog = dialog(emails.getChildFragmentManager(), SingleFieldDialog.class);
        // Saving an empty name first must be refused with please_enter_valid_entry, and the same
        // dialog is then filled and saved again.
        nameDialog.getView().findViewById(R.id.save_button).performClick();
        idle();
        // The dialog shows its message over the list it was opened from.
        waitForSnackbar(emails.getActivity(), R.string.please_enter_valid_entry);

        ((WRInputView) nameDialog.getView().findViewById(R.id.edit_position)).setText("Summer sale");
        nameDialog.getView().findViewById(R.id.save_button).performClick();
        EmailActivity email = nextOf(EmailActivity.class);
        // Exactly one campaign with the new name must exist, so a repeated save would fail here.
        List<JsonObject> created = withText("campaigns", "name", "Summer sale");
        assertEquals(1, created.size());
        assertEquals("Summer sale", email.title.getText().toString());
    }

    @Test
    public void editedAudienceAndContentAreSaved() throws Exception {
        EmailFragment email = openCampaign();
        ((WRInputView) email.getView().findViewById(R.id.email_subject)).setText("Fresh picks for June");
        email.getView().findViewById(R.id.lists_button).performClick();
        idle();
        RecyclerView rows = email.getView().findViewById(R.id.emailRV);
        // Lists and customers share emailRV, switched by the buttons above; tapping list 712
        // should add it next to 711, which the seed already holds.
        tapRow(rows, Campaign.CampaignList.class, l -> l.getId() == 712);
        email.getView().findViewById(R.id.customers_button).performClick();
        idle();
        tapRow(rows, Customer.class, c -> c.getId() == 502);
        menu(email, R.string.save);
        waitFor("campaign saved", () -> "Fresh picks for June".equals(store.get("campaigns", CAMPAIGN).get("subject_line").getAsString()));
        JsonObject saved = store.get("campaigns", CAMPAIGN);
        // Compared as JSON text, so the order 711 then 712 matters.
        assertEquals("[711,712]", saved.get("email_marketing_list_ids").toString());
        // Customer 502 must be added while seed customer 501 stays.
        assertTrue(saved.get("customer_ids").toString().contains("502"));
        assertTrue(saved.get("customer_ids").toString().contains("501"));
    }

    @Test
    public void testEmailIsSent() throws Exception {
        EmailFragment email = openCampaign();
        // Test asks for an address in a SingleFieldDialog, and the send shows up as a sent_emails
        // record to that address with the campaign id and its current subject.
        menu(email, R.string.test);
        DialogFragment address = dialog(email.getChildFragmentManager(), SingleFieldDialog.class);
        ((WRInputView) address.getView().findViewById(R.id.edit_position)).setText("owner@example.com");
        address.getView().findViewById(R.id.save_button).performClick();
        waitFor("test email recorded", () -> !withText("sent_emails", "to", "owner@example.com").isEmpty());
        JsonObject sent = withText("sent_emails", "to", "owner@example.com").get(0);
        assertEquals(CAMPAIGN, sent.get("campaign_id").getAsLong());
        assertEquals("Our spring picks for you", sent.get("subject").getAsString());
        waitForSnackbar(email.getActivity(), R.string.campaign_test_sent);
    }

    @Test
    public void testEmailNeedsCompleteCampaign() throws Exception {
        EmailFragment email = openCampaign();
        ((WRInputView) email.getView().findViewById(R.id.email_subject)).setText("");
        menu(email, R.string.test);
        waitForSnackbar(email.getActivity(), R.string.please_fill_in_all_information);
        assertTrue(email.getChildFragmentManager().findFragmentByTag("SingleFieldDialog") == null);
        assertTrue(store.all("sent_emails").isEmpty());
    }

    @Test
    public void stagedCampaignIsFinishedAndExported() throws Exception {
        EmailFragment email = openCampaign();
        menu(email, R.string.stage);
        waitFor("stage dialog", () -> email.getChildFragmentManager().findFragmentByTag("ConfirmationDialog") != null);
        // Stage has already written staging_finished_at by the time its confirmation dialog shows,
        // so the field is checked as soon as the dialog appears.
        assertTrue(store.get("campaigns", CAMPAIGN).has("staging_finished_at"));
        dialog(email.getChildFragmentManager(), ConfirmationDialog.class).getView().findViewById(R.id.affirmativeButton).performClick();
        idle();

        menu(email, R.string.finish);
        dialog(email.getChildFragmentManager(), ConfirmationDialog.class).getView().findViewById(R.id.affirmativeButton).performClick();
        // Once confirmed, Finish starts a VIEW intent whose URL ends with campaigns/731.
        Intent browser = shadowOf(email.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().toString().endsWith("campaigns/" + CAMPAIGN));

        // As on a device, the public Downloads folder (where the export is written) lies in the external storage.
        downloadsInExternalStorage();
        menu(email, R.string.export_excel);
        Intent[] viewer = new Intent[1];
        // Each poll drains all started intents and keeps the last VIEW one, so other starts can't
        // hide the viewer.
        waitFor("export opened", () -> {
            Intent next;
            while ((next = shadowOf(email.getActivity()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) viewer[0] = next;
            }
            return viewer[0] != null;
        });
        assertTrue(viewer[0].getData().toString().endsWith(CAMPAIGN + ".xlsx"));
        // The file is read back from Downloads; an xlsx is a zip container, so its first two bytes
        // must be P and K.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), CAMPAIGN + ".xlsx");
        assertTrue(file.length() > 0);
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals('P', in.read());
            assertEquals('K', in.read());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Drawer Emails -> View (or New). */
    private EmailsFragment openEmails(boolean createNew) throws Exception {
        HomeActivity home = openChannel();
        return openFromDrawer(home, R.id.emails, createNew ? R.id.emails_new : R.id.emails_view, EmailsFragment.class);
    }

    /** The campaigns list -> tap the seed campaign; waits until EmailActivity has loaded it. */
    private EmailFragment openCampaign() throws Exception {
        EmailsFragment emails = openEmails(false);
        tapRow(emails.getView().findViewById(R.id.recycler_view), Campaign.class, c -> c.getId() == CAMPAIGN);
        EmailActivity activity = nextOf(EmailActivity.class);
        assertEquals("April picks", activity.title.getText().toString());
        EmailFragment email = (EmailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The sender name stands for a finished load; idle then flushes pending work before a test
        // edits the form.
        waitFor("campaign loaded", () -> "Harbor Street".equals(((WRInputView) email.getView().findViewById(R.id.from_name)).getText()));
        idle();
        return email;
    }

    /** The toolbar overflow, then the option with the given label. */
    private void menu(Fragment fragment, int label) {
        // Opens action_overflow, and choose then picks the option by its localized label under the
        // fragment's child fragment manager.
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.action_overflow);
        idle();
        choose(fragment.getChildFragmentManager(), app.getString(label));
    }
}
