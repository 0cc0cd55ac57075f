package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Campaign;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.sections.emails.EmailsFragment;
import com.lorlerel.manager.sections.emails.email.EmailActivity;
import com.lorlerel.manager.sections.emails.email.EmailFragment;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.channels.ChannelsTools;
import com.lorlerel.manager.sections.accounts.SubscriptionTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRInputView;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** J43-J47 email campaigns: list and archive, create, edit and save, test email, stage/finish/export. */
public class EmailsTest extends AppTest {
    private static final long CAMPAIGN = 731;

    /** Tools and the channel/subscription singletons keep the previous test's state in statics: start fresh. */
    @Before
    public void freshState() throws Exception {
        setStatic(Tools.class, "sharedPreferences", null);
        setStatic(Tools.class, "user", null);
        setStatic(ChannelsTools.class, "channelsTools", null);
        setStatic(SubscriptionTools.class, "subscriptionTools", null);
        // ButterKnife's click debouncing is re-enabled by a message on the main looper; a looper reset drops it.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void archivingCampaignHidesItAndSavesIt() throws Exception {
        EmailsFragment emails = openEmails(false);
        RecyclerView list = emails.getView().findViewById(R.id.recycler_view);
        row(list, Campaign.class, c -> c.getId() == CAMPAIGN).findViewById(R.id.trash).performClick();
        idle();
        dialog(emails, "ConfirmationDialog").getView().findViewById(R.id.affirmativeButton).performClick();
        waitFor("campaign archived", () -> store.get("campaigns", CAMPAIGN).get("archived").getAsBoolean());
        waitFor("list without it", () -> rowOf(list, Campaign.class, c -> c.getId() == CAMPAIGN) < 0);
    }

    @Test
    public void newCampaignIsCreatedAndOpensWithItsName() throws Exception {
        EmailsFragment emails = openEmails(true);
        DialogFragment nameDialog = dialog(emails, "SingleFieldDialog");
        nameDialog.getView().findViewById(R.id.save_button).performClick();
        idle();
        // The dialog shows its message over the list it was opened from.
        assertSnackbar(emails.getActivity(), R.string.please_enter_valid_entry);

        ((WRInputView) nameDialog.getView().findViewById(R.id.edit_position)).setText("Summer sale");
        nameDialog.getView().findViewById(R.id.save_button).performClick();
        EmailActivity email = nextOf(EmailActivity.class);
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
        tap(rows, Campaign.CampaignList.class, l -> l.getId() == 712);
        email.getView().findViewById(R.id.customers_button).performClick();
        idle();
        tap(rows, Customer.class, c -> c.getId() == 502);
        menu(email, R.string.save);
        waitFor("campaign saved", () -> "Fresh picks for June".equals(store.get("campaigns", CAMPAIGN).get("subject_line").getAsString()));
        JsonObject saved = store.get("campaigns", CAMPAIGN);
        assertEquals("[711,712]", saved.get("email_marketing_list_ids").toString());
        assertTrue(saved.get("customer_ids").toString().contains("502"));
        assertTrue(saved.get("customer_ids").toString().contains("501"));
    }

    @Test
    public void testEmailIsSent() throws Exception {
        EmailFragment email = openCampaign();
        menu(email, R.string.test);
        DialogFragment address = dialog(email, "SingleFieldDialog");
        ((WRInputView) address.getView().findViewById(R.id.edit_position)).setText("owner@example.com");
        address.getView().findViewById(R.id.save_button).performClick();
        waitFor("test email recorded", () -> !withText("sent_emails", "to", "owner@example.com").isEmpty());
        JsonObject sent = withText("sent_emails", "to", "owner@example.com").get(0);
        assertEquals(CAMPAIGN, sent.get("campaign_id").getAsLong());
        assertEquals("Our spring picks for you", sent.get("subject").getAsString());
        assertSnackbar(email.getActivity(), R.string.campaign_test_sent);
    }

    @Test
    public void testEmailNeedsCompleteCampaign() throws Exception {
        EmailFragment email = openCampaign();
        ((WRInputView) email.getView().findViewById(R.id.email_subject)).setText("");
        menu(email, R.string.test);
        assertSnackbar(email.getActivity(), R.string.please_fill_in_all_information);
        assertTrue(email.getChildFragmentManager().findFragmentByTag("SingleFieldDialog") == null);
        assertTrue(store.all("sent_emails").isEmpty());
    }

    @Test
    public void stagedCampaignIsFinishedAndExported() throws Exception {
        EmailFragment email = openCampaign();
        menu(email, R.string.stage);
        waitFor("stage dialog", () -> email.getChildFragmentManager().findFragmentByTag("ConfirmationDialog") != null);
        assertTrue(store.get("campaigns", CAMPAIGN).has("staging_finished_at"));
        dialog(email, "ConfirmationDialog").getView().findViewById(R.id.affirmativeButton).performClick();
        idle();

        menu(email, R.string.finish);
        dialog(email, "ConfirmationDialog").getView().findViewById(R.id.affirmativeButton).performClick();
        Intent browser = shadowOf(email.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().toString().endsWith("campaigns/" + CAMPAIGN));

        // As on a device, the public Downloads folder (where the export is written) lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        menu(email, R.string.export_excel);
        Intent[] viewer = new Intent[1];
        waitFor("export opened", () -> {
            Intent next;
            while ((next = shadowOf(email.getActivity()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) viewer[0] = next;
            }
            return viewer[0] != null;
        });
        assertTrue(viewer[0].getData().toString().endsWith(CAMPAIGN + ".xlsx"));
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
        // The drawer, opened at once (no animation to run), then the section and the entry.
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        home.findViewById(R.id.emails).performClick();
        idle();
        home.findViewById(createNew ? R.id.emails_new : R.id.emails_view).performClick();
        waitFor("emails list", () -> homeFragment(home) instanceof EmailsFragment);
        idle();
        return (EmailsFragment) homeFragment(home);
    }

    /** J43's list -> tap the seed campaign; waits until EmailActivity has loaded it. */
    private EmailFragment openCampaign() throws Exception {
        EmailsFragment emails = openEmails(false);
        tap(emails.getView().findViewById(R.id.recycler_view), Campaign.class, c -> c.getId() == CAMPAIGN);
        EmailActivity activity = nextOf(EmailActivity.class);
        assertEquals("April picks", activity.title.getText().toString());
        EmailFragment email = (EmailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor("campaign loaded", () -> "Harbor Street".equals(((WRInputView) email.getView().findViewById(R.id.from_name)).getText()));
        idle();
        return email;
    }

    /** The toolbar overflow, then the option with the given label. */
    private void menu(Fragment fragment, int label) {
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.action_overflow);
        idle();
        DialogFragment choices = dialog(fragment, "MultipleChoiceDialog");
        String text = app.getString(label);
        View option = findText(choices.getView(), text);
        assertTrue("no option " + text, option != null);
        option.performClick();
        idle();
    }

    private DialogFragment dialog(Fragment parent, String tag) {
        waitFor(tag, () -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
                && parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        // Let the dialog's own delayed set-up (focus and keyboard after 200 ms) run, as it does before a user types.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void assertSnackbar(Activity activity, int message) {
        String text = app.getString(message);
        waitFor("message " + text, () -> {
            View found = findText(activity.getWindow().getDecorView(), text);
            return found != null && found.getId() == R.id.snackbar_text;
        });
    }

    private List<JsonObject> withText(String kind, String field, String value) {
        return store.all(kind).stream().filter(d -> d.has(field) && !d.get(field).isJsonNull()
                && value.equals(d.get(field).getAsString())).collect(Collectors.toList());
    }

    private <T> int rowOf(RecyclerView list, Class<T> type, Predicate<T> which) {
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item) && which.test(type.cast(item))) return i;
        }
        return -1;
    }

    /** Waits until the list shows the row (scrolled to it), and returns its view. */
    private <T> View row(RecyclerView list, Class<T> type, Predicate<T> which) {
        View[] found = new View[1];
        waitFor("a " + type.getSimpleName() + " row", () -> {
            int row = rowOf(list, type, which);
            RecyclerView.ViewHolder holder = row < 0 ? null : list.findViewHolderForAdapterPosition(row);
            if (holder == null && row >= 0) list.scrollToPosition(row);
            found[0] = holder == null ? null : holder.itemView;
            return found[0] != null;
        });
        return found[0];
    }

    private <T> void tap(RecyclerView list, Class<T> type, Predicate<T> which) {
        row(list, type, which).performClick();
        idle();
    }
}
