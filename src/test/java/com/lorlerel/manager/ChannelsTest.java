/*
 * Drives the channels screen end to end: listing and searching the account's channels, selecting
 * one, switching channels from the drawer header, the drawer items shown for admin and editor
 * permissions, and the no-subscription screen for an unpaid account. Tests seed or change records
 * in the store before logging in. They then tap list rows and watch two things: the home
 * activity's current fragment and the selected-channel values kept in shared preferences.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.sections.accounts.NoSubscription.NoSubscriptionFragment;
import com.lorlerel.manager.sections.channels.explorechannels.ChannelsFragment;
import com.lorlerel.manager.sections.collections.collections.CollectionsFragment;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.tools.Tools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Browse/search channels and select one, change channel, no active subscription. */
public class ChannelsTest extends AppTest {

    @Test
    public void selectingChannelOfPaidAccountShowsItsCollections() throws Exception {
        HomeActivity home = openChannel();
        waitFor("collections", () -> homeFragment(home) instanceof CollectionsFragment);
        // The assert repeats the wait's condition so the test states its result outright before
        // checking the drawer.
        assertTrue(homeFragment(home) instanceof CollectionsFragment);
        // The seed user is the account's admin: the drawer offers the channel and account items.
        for (int id : new int[]{R.id.edit, R.id.users, R.id.account, R.id.imports, R.id.customers}) {
            assertShown(home.findViewById(id));
        }
    }

    @Test
    public void searchFiltersTheChannelsList() throws Exception {
        // A second channel gives the search something to drop. With only the seed channel, a
        // filtered list and a full list would look the same.
        long pier = addChannel("Pier 39 Tasting Room");
        // Making the account paid lets the selection go past the no-subscription screen, unlike
        // the unpaid case at the end of this class.
        makePaid(ACCOUNT);
        HomeActivity home = logIn();
        waitFor("channels list", () -> homeFragment(home) instanceof ChannelsFragment);
        RecyclerView list = homeFragment(home).getView().findViewById(R.id.recycler_view);
        waitFor("both channels", () -> channelNames(list).size() == 2);

        ((EditText) homeFragment(home).getView().findViewById(R.id.search_view)).setText("pier");
        waitFor("filtered list", () -> channelNames(list).size() == 1);
        assertEquals("Pier 39 Tasting Room", channelNames(list).get(0));

        // Tapping the row saves that channel's id as selectedChannelId in preferences, which is
        // what the wait below polls.
        tapRow(list, Channel.class, c -> c.getId() == pier);
        waitFor("channel selected", () -> Tools.getSharedPreferences().getLong("selectedChannelId", 0) == pier);
    }

    @Test
    public void drawerShowsOnlyWhatAnEditorMay() throws Exception {
        // The seed user becomes a plain editor of the account.
        JsonObject editor = new JsonObject();
        editor.addProperty("is_admin", false);
        // Permission record 71 is set to non-admin before login, so the drawer is built for an
        // editor from the start.
        store.update("permissions", 71, editor);
        HomeActivity home = openChannel();
        // Items an editor may use stay visible.
        for (int id : new int[]{R.id.imports, R.id.customer_tags, R.id.mapping, R.id.multirate, R.id.ringiq, R.id.customers}) {
            assertShown(home.findViewById(id));
        }
        // Admin-only items are GONE, not just INVISIBLE, so they take no space in the drawer.
        for (int id : new int[]{R.id.edit, R.id.users, R.id.account, R.id.manage_users, R.id.payments}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void changeChannelFromDrawerHeader() throws Exception {
        long pier = addChannel("Pier 39 Tasting Room");
        HomeActivity home = openChannel();

        // The header's change button clears the selection. selectedChannelId becomes 0, the
        // please-select prompt shows and the channel's drawer items are hidden until another
        // channel is picked.
        home.findViewById(R.id.change).performClick();
        waitFor("channels list", () -> homeFragment(home) instanceof ChannelsFragment);
        // The default of -1 makes a missing key fail the assert instead of passing as 0.
        assertEquals(0, Tools.getSharedPreferences().getLong("selectedChannelId", -1));
        assertShown(home.findViewById(R.id.pleaseSelect));
        assertEquals(View.GONE, home.findViewById(R.id.itemsLL).getVisibility());

        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Channel.class, c -> c.getId() == pier);
        // Both conditions are needed: the stored id alone does not show that the home screen has
        // moved on from the channels list.
        waitFor("other channel selected", () -> Tools.getSharedPreferences().getLong("selectedChannelId", 0) == pier
                && !(homeFragment(home) instanceof ChannelsFragment));
        // The chosen channel's name is kept next to its id.
        assertEquals("Pier 39 Tasting Room", Tools.getSharedPreferences().getString("selectedChannelName", ""));
        assertShown(home.findViewById(R.id.itemsLL));
    }

    @Test
    public void unpaidAccountShowsNoSubscriptionAndCheckAgain() throws Exception {
        // Without makePaid the seed account has no active subscription, so picking its channel
        // ends at the no-subscription screen.
        HomeActivity home = logIn();
        waitFor("channels list", () -> homeFragment(home) instanceof ChannelsFragment);
        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Channel.class, c -> c.getId() == CHANNEL);
        waitFor("no subscription screen", () -> homeFragment(home) instanceof NoSubscriptionFragment);

        View checkAgain = homeFragment(home).getView().findViewById(R.id.check_again);
        // The first check finds nothing. A snackbar with the not-found text appears and the screen
        // stays where it is.
        checkAgain.performClick();
        String notFound = app.getString(R.string.no_subscription_found);
        waitFor("no subscription snackbar", () -> snackbarShown(home, notFound));
        assertTrue(homeFragment(home) instanceof NoSubscriptionFragment);

        // Once the account is paid, the same button finds the subscription, moves on to the
        // collections and stores hasActiveSubscription as true.
        makePaid(ACCOUNT);
        idle();
        checkAgain.performClick();
        waitFor("collections", () -> homeFragment(home) instanceof CollectionsFragment);
        assertTrue(Tools.getSharedPreferences().getBoolean("hasActiveSubscription", false));
    }

    /** A second channel of the seed account, without venues or collections. */
    private long addChannel(String name) {
        // A deep copy of the seed channel keeps its account and other fields without touching the
        // stored seed. The id is removed so that insert assigns a new one, which is returned.
        JsonObject channel = store.get("channels", CHANNEL).deepCopy();
        channel.remove("id");
        channel.addProperty("name", name);
        // An empty venue_ids array leaves the copied channel without the seed channel's venues.
        channel.add("venue_ids", new JsonArray());
        return store.insert("channels", channel).get("id").getAsLong();
    }

    /**
     * Names of the Channel rows in the list's adapter, in list order, skipping any other row
     * kinds. The list is empty while the view has no adapter, so waitFor can poll it before the
     * list is ready.
     */
    private static List<String> channelNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Channel) {
                names.add(((Channel) adapter.getItem(i)).getName());
            }
        }
        return names;
    }
}
