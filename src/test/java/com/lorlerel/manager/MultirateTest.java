package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerRateCard;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.accounts.SubscriptionTools;
import com.lorlerel.manager.sections.channels.ChannelsTools;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsActivity;
import com.lorlerel.manager.sections.collections.collections.CollectionsActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.multirate.PartiesFragment;
import com.lorlerel.manager.sections.multirate.PartiesSectionFragment;
import com.lorlerel.manager.sections.multirate.PartyTools;
import com.lorlerel.manager.sections.multirate.editparty.EditPartyActivity;
import com.lorlerel.manager.sections.multirate.editparty.editpartycustomers.EditPartyCustomersActivity;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailActivity;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRInputViewSaveFrameless;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** J48 multirate parties: list, create with customers and guests, archive/activate; J49 rate wines for guests. */
public class MultirateTest extends AppTest {
    private static final long PARTY = 651;

    /** Tools, the channel/subscription singletons and PartyTools keep the previous test's state in statics: start fresh. */
    @Before
    public void freshState() throws Exception {
        setStatic(Tools.class, "sharedPreferences", null);
        setStatic(Tools.class, "user", null);
        setStatic(ChannelsTools.class, "channelsTools", null);
        setStatic(SubscriptionTools.class, "subscriptionTools", null);
        setStatic(PartyTools.class, "partyTools", null);
        // ButterKnife's click debouncing is re-enabled by a message on the main looper; a looper reset drops it.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void partyIsArchivedAndActivatedAgain() throws Exception {
        PartiesFragment parties = openParties();
        RecyclerView active = section(parties, 0);
        click(active, Party.class, p -> p.getId() == PARTY, R.id.trash);
        dialog(parties, "ConfirmationDialog").getView().findViewById(R.id.affirmativeButton).performClick();
        waitFor("party archived", () -> !store.get("parties", PARTY).get("archived_at").isJsonNull());
        assertFalse(store.get("parties", PARTY).get("active").getAsBoolean());
        waitFor("gone from the active tab", () -> rowOf(section(parties, 0), Party.class, p -> p.getId() == PARTY) < 0);

        parties.pager.setCurrentItem(2);
        idle();
        RecyclerView archived = section(parties, 2);
        click(archived, Party.class, p -> p.getId() == PARTY, R.id.activate);
        waitFor("party active", () -> store.get("parties", PARTY).get("active").getAsBoolean());
        assertTrue(store.get("parties", PARTY).get("archived_at").isJsonNull());
        parties.pager.setCurrentItem(0);
        idle();
        waitFor("back in the active tab", () -> rowOf(section(parties, 0), Party.class, p -> p.getId() == PARTY) >= 0);
    }

    @Test
    public void newPartyWithCustomerAndGuestIsSaved() throws Exception {
        PartiesFragment parties = openParties();
        shadowOf(parties.getActivity()).clickMenuItem(R.id.action_overflow);
        idle();
        option(dialog(parties, "MultipleChoiceDialog"), R.string.new_party);
        EditPartyActivity edit = nextOf(EditPartyActivity.class);
        Fragment form = edit.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((WRInputView) form.getView().findViewById(R.id.name_input_view)).setText("Saturday Flight");

        // The trailing avatar opens the customer picker: one customer, one guest renamed.
        RecyclerView avatars = form.getView().findViewById(R.id.customers_rv);
        avatars.findViewHolderForAdapterPosition(avatars.getAdapter().getItemCount() - 1).itemView.performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        EditPartyCustomersActivity picker = launch(EditPartyCustomersActivity.class, pick);
        Fragment pickerForm = picker.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tap(pickerForm.getView().findViewById(R.id.bottomTable), Customer.class, c -> c.getId() == 503);
        pickerForm.getView().findViewById(R.id.add_guest_rl).performClick();
        idle();
        RecyclerView top = pickerForm.getView().findViewById(R.id.topTable);
        click(top, Customer.class, c -> c.getId() < 0, R.id.edit);
        DialogFragment rename = dialog(pickerForm, "SingleFieldDialog");
        ((WRInputView) rename.getView().findViewById(R.id.edit_position)).setText("Ana (guest)");
        rename.getView().findViewById(R.id.save_button).performClick();
        idle();
        pickerForm.getView().findViewById(R.id.done_button).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        form.getView().findViewById(R.id.save_button).performClick();
        waitFor("party saved", () -> edit.isFinishing());
        List<JsonObject> saved = withText("parties", "name", "Saturday Flight");
        assertEquals(1, saved.size());
        List<JsonObject> guests = withText("customers", "merchant_user_display_name", "Ana (guest)");
        assertEquals(1, guests.size());
        assertEquals("[503," + guests.get(0).get("id").getAsLong() + "]", saved.get(0).get("customer_ids").toString());
        // Not switched to active, so it is listed as scheduled.
        assertFalse(saved.get(0).get("active").getAsBoolean());
        waitFor("listed as scheduled", () -> rowOf(section(parties, 1), Party.class, p -> p.getName().equals("Saturday Flight")) >= 0);
    }

    @Test
    public void partyNeedsNameAndCustomer() throws Exception {
        PartiesFragment parties = openParties();
        int before = store.all("parties").size();
        RecyclerView active = section(parties, 0);
        click(active, Party.class, p -> p.getId() == PARTY, R.id.edit);
        EditPartyActivity edit = nextOf(EditPartyActivity.class);
        Fragment form = edit.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        WRInputView name = form.getView().findViewById(R.id.name_input_view);
        waitFor("party loaded", () -> "Friday Tasting Flight".equals(name.getText()));
        name.setText("");
        form.getView().findViewById(R.id.save_button).performClick();
        assertSnackbar(edit, R.string.name_error);

        // A new party with a name but nobody in it.
        shadowOf(parties.getActivity()).clickMenuItem(R.id.action_overflow);
        idle();
        option(dialog(parties, "MultipleChoiceDialog"), R.string.new_party);
        EditPartyActivity create = nextOf(EditPartyActivity.class);
        Fragment createForm = create.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((WRInputView) createForm.getView().findViewById(R.id.name_input_view)).setText("Empty room");
        createForm.getView().findViewById(R.id.save_button).performClick();
        assertSnackbar(create, R.string.please_select_customer);
        assertFalse(create.isFinishing());
        assertEquals(before, store.all("parties").size());
        assertEquals("Friday Tasting Flight", store.get("parties", PARTY).get("name").getAsString());
    }

    @Test
    public void guestsRateWineGetRenamedAndReceiveClaimCode() throws Exception {
        PartiesFragment parties = openParties();
        tap(section(parties, 0), Party.class, p -> p.getId() == PARTY);
        CollectionsActivity collections = nextOf(CollectionsActivity.class);
        waitFor("active party set", () -> PartyTools.getInstance().getActiveParty() != null && !PartyTools.getInstance().isWorking());
        tap(collections.findViewById(R.id.recycler_view), Collection.class, c -> c.getId() == COLLECTION);
        CollectionDetailsActivity details = nextOf(CollectionDetailsActivity.class);
        tap(details.findViewById(R.id.recycler_view), Wine.class, w -> w.getId() == 102);
        WineDetailActivity wineActivity = nextOf(WineDetailActivity.class);
        WineDetailFragment wine = (WineDetailFragment) wineActivity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WineDetailFragment && ((WineDetailFragment) f).wine_id == 102).findFirst().get();
        RecyclerView cards = wine.getView().findViewById(R.id.partyRatingsRV);
        waitFor("party guests", () -> rowOf(cards, CustomerRateCard.class, c -> c.getCustomer().getId() == 504) >= 0);

        // Maya likes it (sent after the one-second pause).
        click(cards, CustomerRateCard.class, c -> c.getCustomer().getId() == 501, R.id.like_button);
        waitFor("rating saved", () -> store.where("tags", "customer_id", 501).stream()
                .anyMatch(t -> "rating".equals(t.get("type").getAsString()) && t.get("vintage_id").getAsLong() == 203));
        JsonObject rating = store.where("tags", "customer_id", 501).stream()
                .filter(t -> "rating".equals(t.get("type").getAsString()) && t.get("vintage_id").getAsLong() == 203).findFirst().get();
        assertEquals("3", rating.get("value").getAsString());
        assertEquals(COLLECTION, rating.get("tagged_in_collection_id").getAsLong());

        // Tom's card: a new name, saved.
        View tom = row(cards, CustomerRateCard.class, c -> c.getCustomer().getId() == 502);
        WRInputViewSaveFrameless tomName = tom.findViewById(R.id.displayName);
        tomName.saveButton.performClick();
        idle();
        tomName.editText().setText("Tommy");
        idle();
        tomName.saveButton.performClick();
        waitFor("guest renamed", () -> "Tommy".equals(store.get("customers", 502).get("merchant_user_display_name").getAsString()));

        // Customer 504's claim code, sent by email.
        click(cards, CustomerRateCard.class, c -> c.getCustomer().getId() == 504, R.id.claim);
        DialogFragment claim = dialog(wine, "DisplayClaimCodeDialog");
        assertEquals(store.get("customers", 504).get("claim_code").getAsString(),
                ((TextView) claim.getView().findViewById(R.id.dialog_text)).getText().toString());
        claim.getView().findViewById(R.id.email_code).performClick();
        DialogFragment address = dialog(claim, "SingleFieldDialog");
        ((WRInputView) address.getView().findViewById(R.id.edit_position)).setText("guest504@example.com");
        address.getView().findViewById(R.id.save_button).performClick();
        waitFor("code sent", () -> !withText("sent_codes", "email", "guest504@example.com").isEmpty());
        assertEquals(504, withText("sent_codes", "email", "guest504@example.com").get(0).get("customer_id").getAsLong());
    }

    // ------------------------------------------------------------------ helpers

    /** Drawer Multirate: the parties list once loaded. */
    private PartiesFragment openParties() throws Exception {
        HomeActivity home = openChannel();
        // The drawer, opened at once (no animation to run), then the entry.
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        home.findViewById(R.id.multirate).performClick();
        waitFor("parties list", () -> homeFragment(home) instanceof PartiesFragment);
        PartiesFragment parties = (PartiesFragment) homeFragment(home);
        waitFor("parties loaded", () -> PartyTools.getInstance().getActive() != null && section(parties, 0) != null);
        return parties;
    }

    /** The list of the tab at the given index (0 active, 1 scheduled, 2 archived), when shown. */
    private RecyclerView section(PartiesFragment parties, int tab) {
        for (Fragment f : parties.getChildFragmentManager().getFragments()) {
            if (f instanceof PartiesSectionFragment && f.getView() != null
                    && f.getArguments().getBoolean("active") == (tab == 0) && f.getArguments().getBoolean("archived") == (tab == 2)) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    private void option(DialogFragment choices, int label) {
        View option = findText(choices.getView(), app.getString(label));
        assertTrue("no option " + app.getString(label), option != null);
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

    /** Waits for the row, then taps the given view in it. */
    private <T> void click(RecyclerView list, Class<T> type, Predicate<T> which, int viewId) {
        row(list, type, which).findViewById(viewId).performClick();
        idle();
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

    private static <T> int rowOf(RecyclerView list, Class<T> type, Predicate<T> which) {
        BaseAdapter adapter = list == null ? null : (BaseAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item) && which.test(type.cast(item))) return i;
        }
        return -1;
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
}
