/*
 * Drives the multirate parties screens through their UI and checks each outcome against records
 * read from `store`. Every test starts with openParties, which opens the parties list from the
 * drawer and waits until it is loaded. section then finds one tab's RecyclerView by the active and
 * archived flags in each section fragment's arguments. The tests archive and reactivate party
 * PARTY, build a new party from a picked customer and a renamed guest, check that a save without a
 * name or without customers is refused, and rate a wine, rename a guest and email a claim code
 * from a wine's party cards. Steps that follow a save or a load poll with waitFor before
 * asserting.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerRateCard;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.models.Wine;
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
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRInputViewSaveFrameless;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;
import com.lorlerel.manager.sections.multirate.DisplayClaimCodeDialog;

import org.junit.Test;

import java.util.List;

/** Multirate parties: list, create with customers and guests, archive/activate; rate wines for guests. */
public class MultirateTest extends AppTest {
    /**
     * Id of the party that the archive, edit and rating tests look for in the lists and read from
     * the store's "parties" records.
     */
    private static final long PARTY = 651;

    /**
     * Archives PARTY from the active tab and reactivates it from the archived tab. The store must
     * show archived_at set and active false after archiving, and the reverse after activating.
     */
    @Test
    public void partyIsArchivedAndActivatedAgain() throws Exception {
        PartiesFragment parties = openParties();
        RecyclerView active = section(parties, 0);
        tapIn(active, Party.class, p -> p.getId() == PARTY, R.id.trash);
        // The trash tap only opens a ConfirmationDialog in the parties fragment's child manager;
        // nothing is archived until its affirmative button is clicked.
        dialog(parties.getChildFragmentManager(), ConfirmationDialog.class).getView().findViewById(R.id.affirmativeButton).performClick();
        // Polls until the stored archived_at is no longer JSON null; only then is active read, so
        // the assert does not run ahead of the save.
        waitFor("party archived", () -> !store.get("parties", PARTY).get("archived_at").isJsonNull());
        assertFalse(store.get("parties", PARTY).get("active").getAsBoolean());
        // The tab's list is looked up again on every poll; rowOf below zero means no Party row
        // with that id is listed.
        waitFor("gone from the active tab", () -> rowOf(section(parties, 0), Party.class, p -> p.getId() == PARTY) < 0);

        // Tab 2 is the archived tab. section returns null until that tab's fragment has a view, so
        // the pager is moved and the looper idled before it is looked up.
        parties.pager.setCurrentItem(2);
        idle();
        RecyclerView archived = section(parties, 2);
        tapIn(archived, Party.class, p -> p.getId() == PARTY, R.id.activate);
        waitFor("party active", () -> store.get("parties", PARTY).get("active").getAsBoolean());
        assertTrue(store.get("parties", PARTY).get("archived_at").isJsonNull());
        // Switches back to tab 0 so the final poll reads the active list.
        parties.pager.setCurrentItem(0);
        idle();
        waitFor("back in the active tab", () -> rowOf(section(parties, 0), Party.class, p -> p.getId() == PARTY) >= 0);
    }

    /**
     * Creates a party from the overflow menu with customer 503 and a guest renamed "Ana (guest)".
     * It expects one stored party whose customer_ids hold 503 followed by the guest's id, not
     * active, and listed under the scheduled tab.
     */
    @Test
    public void newPartyWithCustomerAndGuestIsSaved() throws Exception {
        PartiesFragment parties = openParties();
        shadowOf(parties.getActivity()).clickMenuItem(R.id.action_overflow);
        idle();
        // The overflow click opens a choice dialog in the parties fragment's child manager; choose
        // picks its new_party entry.
        choose(parties.getChildFragmentManager(), app.getString(R.string.new_party));
        EditPartyActivity edit = nextOf(EditPartyActivity.class);
        Fragment form = edit.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((WRInputView) form.getView().findViewById(R.id.name_input_view)).setText("Saturday Flight");

        // The trailing avatar opens the customer picker: one customer, one guest renamed.
        RecyclerView avatars = form.getView().findViewById(R.id.customers_rv);
        avatars.findViewHolderForAdapterPosition(avatars.getAdapter().getItemCount() - 1).itemView.performClick();
        // The picker is started for a result, so its intent is taken from the edit activity's
        // shadow and the picker is launched with it by hand. The same intent is handed back with
        // the result below, so the edit screen can match the result to its request.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        EditPartyCustomersActivity picker = launch(EditPartyCustomersActivity.class, pick);
        Fragment pickerForm = picker.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Customer 503 is picked from the bottom table. The guest added next is found in the top
        // table as the customer with a negative id.
        tapRow(pickerForm.getView().findViewById(R.id.bottomTable), Customer.class, c -> c.getId() == 503);
        pickerForm.getView().findViewById(R.id.add_guest_rl).performClick();
        idle();
        RecyclerView top = pickerForm.getView().findViewById(R.id.topTable);
        tapIn(top, Customer.class, c -> c.getId() < 0, R.id.edit);
        DialogFragment rename = dialog(pickerForm.getChildFragmentManager(), SingleFieldDialog.class);
        ((WRInputView) rename.getView().findViewById(R.id.edit_position)).setText("Ana (guest)");
        rename.getView().findViewById(R.id.save_button).performClick();
        idle();
        pickerForm.getView().findViewById(R.id.done_button).performClick();
        // Robolectric does not pass a finished activity's result to its caller, so the picker's
        // result code and intent are fed into the edit activity by hand.
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        form.getView().findViewById(R.id.save_button).performClick();
        waitFor("party saved", () -> edit.isFinishing());
        // withText matches store records by field text; exactly one party and one guest customer
        // must match.
        List<JsonObject> saved = withText("parties", "name", "Saturday Flight");
        assertEquals(1, saved.size());
        List<JsonObject> guests = withText("customers", "merchant_user_display_name", "Ana (guest)");
        assertEquals(1, guests.size());
        // customer_ids is compared as serialised JSON, so the expected text is built from 503 and
        // the guest's stored id. If the guest got id 42, the expected text is "[503,42]", with 503
        // first.
        assertEquals("[503," + guests.get(0).get("id").getAsLong() + "]", saved.get(0).get("customer_ids").toString());
        // Not switched to active, so it is listed as scheduled.
        assertFalse(saved.get(0).get("active").getAsBoolean());
        // Tab 1 is the scheduled tab: section matches it when both active and archived are false.
        waitFor("listed as scheduled", () -> rowOf(section(parties, 1), Party.class, p -> p.getName().equals("Saturday Flight")) >= 0);
    }

    /**
     * Checks two refused saves. An existing party with its name cleared shows name_error, and a
     * new named party without customers shows please_select_customer. Neither changes the number
     * of stored parties or PARTY's stored name.
     */
    @Test
    public void partyNeedsNameAndCustomer() throws Exception {
        PartiesFragment parties = openParties();
        // Taken before any save so the end can show that no party was added.
        int before = store.all("parties").size();
        RecyclerView active = section(parties, 0);
        tapIn(active, Party.class, p -> p.getId() == PARTY, R.id.edit);
        EditPartyActivity edit = nextOf(EditPartyActivity.class);
        Fragment form = edit.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        WRInputView name = form.getView().findViewById(R.id.name_input_view);
        // Waits until the stored name is shown before clearing it, so the empty value is the one
        // the save sees.
        waitFor("party loaded", () -> "Friday Tasting Flight".equals(name.getText()));
        name.setText("");
        form.getView().findViewById(R.id.save_button).performClick();
        waitForSnackbar(edit, R.string.name_error);

        // A new party with a name but nobody in it.
        shadowOf(parties.getActivity()).clickMenuItem(R.id.action_overflow);
        idle();
        // The new-party flow is started again from the parties activity that is still open under
        // the edit screen.
        choose(parties.getChildFragmentManager(), app.getString(R.string.new_party));
        EditPartyActivity create = nextOf(EditPartyActivity.class);
        Fragment createForm = create.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((WRInputView) createForm.getView().findViewById(R.id.name_input_view)).setText("Empty room");
        createForm.getView().findViewById(R.id.save_button).performClick();
        waitForSnackbar(create, R.string.please_select_customer);
        // A refused save must leave the create screen open.
        assertFalse(create.isFinishing());
        assertEquals(before, store.all("parties").size());
        // The empty-name edit of PARTY must not have reached the store.
        assertEquals("Friday Tasting Flight", store.get("parties", PARTY).get("name").getAsString());
    }

    /**
     * Opening PARTY sets it as the active party. Through collection COLLECTION and wine 102, the
     * wine detail then lists a rating card for each person in the party, where customer 501 likes
     * the wine, 502 is renamed "Tommy" and 504's claim code is emailed.
     */
    @Test
    public void guestsRateWineGetRenamedAndReceiveClaimCode() throws Exception {
        PartiesFragment parties = openParties();
        tapRow(section(parties, 0), Party.class, p -> p.getId() == PARTY);
        CollectionsActivity collections = nextOf(CollectionsActivity.class);
        // The following screens are only driven once PartyTools has an active party and isWorking
        // is false.
        waitFor("active party set", () -> PartyTools.getInstance().getActiveParty() != null && !PartyTools.getInstance().isWorking());
        tapRow(collections.findViewById(R.id.recycler_view), Collection.class, c -> c.getId() == COLLECTION);
        CollectionDetailsActivity details = nextOf(CollectionDetailsActivity.class);
        tapRow(details.findViewById(R.id.recycler_view), Wine.class, w -> w.getId() == 102);
        WineDetailActivity wineActivity = nextOf(WineDetailActivity.class);
        // Filters the fragments to the WineDetailFragment whose wine_id is 102, rather than taking
        // whatever fragment comes first.
        WineDetailFragment wine = (WineDetailFragment) wineActivity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WineDetailFragment && ((WineDetailFragment) f).wine_id == 102).findFirst().get();
        RecyclerView cards = wine.getView().findViewById(R.id.partyRatingsRV);
        // Waits for customer 504's card, so the party's cards are listed before any of them is
        // tapped.
        waitFor("party guests", () -> rowOf(cards, CustomerRateCard.class, c -> c.getCustomer().getId() == 504) >= 0);

        // Maya likes it (sent after the one-second pause).
        tapIn(cards, CustomerRateCard.class, c -> c.getCustomer().getId() == 501, R.id.like_button);
        // The like is found among customer 501's tags as a "rating" tag for vintage 203. A like is
        // stored with value "3" and the collection it was given in.
        waitFor("rating saved", () -> store.where("tags", "customer_id", 501).stream()
                .anyMatch(t -> "rating".equals(t.get("type").getAsString()) && t.get("vintage_id").getAsLong() == 203));
        JsonObject rating = store.where("tags", "customer_id", 501).stream()
                .filter(t -> "rating".equals(t.get("type").getAsString()) && t.get("vintage_id").getAsLong() == 203).findFirst().get();
        assertEquals("3", rating.get("value").getAsString());
        assertEquals(COLLECTION, rating.get("tagged_in_collection_id").getAsLong());

        // Tom's card: a new name, saved.
        View tom = row(cards, CustomerRateCard.class, c -> c.getCustomer().getId() == 502);
        WRInputViewSaveFrameless tomName = tom.findViewById(R.id.displayName);
        // Save is clicked once before typing and once after; only the second click, with "Tommy"
        // in the field, is expected to store the new name.
        tomName.saveButton.performClick();
        idle();
        tomName.editText().setText("Tommy");
        idle();
        tomName.saveButton.performClick();
        waitFor("guest renamed", () -> "Tommy".equals(store.get("customers", 502).get("merchant_user_display_name").getAsString()));

        // Customer 504's claim code, sent by email.
        tapIn(cards, CustomerRateCard.class, c -> c.getCustomer().getId() == 504, R.id.claim);
        // The claim tap opens DisplayClaimCodeDialog in the wine fragment's child manager; its
        // text must equal the claim_code stored for customer 504.
        DialogFragment claim = dialog(wine.getChildFragmentManager(), DisplayClaimCodeDialog.class);
        assertEquals(store.get("customers", 504).get("claim_code").getAsString(),
                ((TextView) claim.getView().findViewById(R.id.dialog_text)).getText().toString());
        claim.getView().findViewById(R.id.email_code).performClick();
        // email_code opens a SingleFieldDialog for the address inside the claim dialog's own child
        // manager.
        DialogFragment address = dialog(claim.getChildFragmentManager(), SingleFieldDialog.class);
        ((WRInputView) address.getView().findViewById(R.id.edit_position)).setText("guest504@example.com");
        address.getView().findViewById(R.id.save_button).performClick();
        // Polls sent_codes by email; the first match must belong to customer 504.
        waitFor("code sent", () -> !withText("sent_codes", "email", "guest504@example.com").isEmpty());
        assertEquals(504, withText("sent_codes", "email", "guest504@example.com").get(0).get("customer_id").getAsLong());
    }

    // ------------------------------------------------------------------ helpers

    /** Drawer Multirate: the parties list once loaded. */
    private PartiesFragment openParties() throws Exception {
        HomeActivity home = openChannel();
        PartiesFragment parties = openFromDrawer(home, 0, R.id.multirate, PartiesFragment.class);
        // Both conditions are needed, because section returns null until the active tab's fragment
        // has a view, even after PartyTools has its data.
        waitFor("parties loaded", () -> PartyTools.getInstance().getActive() != null && section(parties, 0) != null);
        return parties;
    }

    /** The list of the tab at the given index (0 active, 1 scheduled, 2 archived), when shown. */
    private RecyclerView section(PartiesFragment parties, int tab) {
        // Matches tabs by arguments: tab 0 is active true and archived false, tab 1 both false,
        // tab 2 active false and archived true. A missing flag reads as false, and a fragment
        // without a view is skipped.
        for (Fragment f : parties.getChildFragmentManager().getFragments()) {
            if (f instanceof PartiesSectionFragment && f.getView() != null
                    && f.getArguments().getBoolean("active") == (tab == 0) && f.getArguments().getBoolean("archived") == (tab == 2)) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        // Callers that poll with waitFor treat null as "not yet". Callers that use the result
        // directly must have idled the looper after changing tabs.
        return null;
    }
}
