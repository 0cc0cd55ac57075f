/*
 * Drives the channel editor from the home screen in Robolectric and checks what reaches the test
 * store and the local DBHelper database. Each test opens the channel, then goes through
 * openEditor, which waits until the seed name "Harbor Street" is shown. The tests then act on
 * views by id and poll with waitFor instead of asserting at once. The pick helper opens a
 * SelectItemDialog from a picker button and clicks the row whose label matches. venueRow and
 * venueIds read the on-screen venue rows and the stored venue_ids, so the venue tests can compare
 * the screen with the store.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.places.Places;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlerel.manager.models.LocationAutoComplete;
import com.lorlerel.manager.models.Venue;
import com.lorlerel.manager.sections.channels.editchannel.EditChannelActivity;
import com.lorlerel.manager.sections.collections.editcollection.LocationSearchActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRRemovableRL;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Edit channel settings, add and remove a venue. */
public class EditChannelTest extends AppTest {

    @Test
    public void editChannelSettingsSavesThem() throws Exception {
        // An unpublished channel: the app's channel table keeps no published flag, so the editor always starts unticked.
        JsonObject unpublished = new JsonObject();
        // Storing false as well means the saved true checked below can only come from the click on
        // published_button.
        unpublished.addProperty("published", false);
        store.update("channels", CHANNEL, unpublished);
        // openEditor returns only after the name field holds the seed name, so the edits below are
        // made on a loaded form.
        EditChannelActivity editor = openEditor(openChannel());
        // The picker dialogs are opened as child fragments of this fragment, and pick needs it to
        // find them by tag.
        Fragment fragment = editor.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        ((WRInputView) editor.findViewById(R.id.name_input_view)).setText("Harbor Street Cellar");
        editor.findViewById(R.id.published_button).performClick();
        // The button offers the zone with its offset as the label, but the store is expected to
        // keep the bare id "America/New_York", as asserted below.
        pick(fragment, editor.findViewById(R.id.timezone_button), Tools.getTimezoneWithOffset("America/New_York"));
        pick(fragment, editor.findViewById(R.id.currency_button), "EUR");
        // The choice is made by the localized overall numbering label, while the stored value is
        // checked as "bign".
        pick(fragment, editor.findViewById(R.id.badge_button), app.getString(R.string.overall_numbering));
        editor.findViewById(R.id.defaults_button).performClick();
        // idle runs pending main-looper work so the state left by the defaults click is in place
        // before dq_button is clicked.
        idle();
        editor.findViewById(R.id.dq_button).performClick();
        editor.findViewById(R.id.save_button).performClick();

        // Saving closes the editor, so isFinishing marks that the save went through before the
        // store is read.
        waitFor("editor closed", editor::isFinishing);
        JsonObject saved = store.get("channels", CHANNEL);
        assertEquals("Harbor Street Cellar", saved.get("name").getAsString());
        assertTrue(saved.get("published").getAsBoolean());
        assertEquals("America/New_York", saved.get("default_timezone").getAsString());
        assertEquals("EUR", saved.get("default_currency").getAsString());
        assertEquals("bign", saved.get("default_badge_method").getAsString());
        assertTrue(saved.get("default_display_quantity").getAsBoolean());
        // The name is also checked in the local database, which is opened and closed around this
        // single read.
        DBHelper.getInstance().openDatabase();
        assertEquals("Harbor Street Cellar", DBHelper.getInstance().getChannel(CHANNEL).getName());
        DBHelper.getInstance().closeDatabase();
    }

    @Test
    public void emptyNameIsNotSaved() throws Exception {
        EditChannelActivity editor = openEditor(openChannel());
        ((WRInputView) editor.findViewById(R.id.name_input_view)).setText("");
        // An empty name must be refused: the editor stays open with the name_error snackbar, and
        // the stored name keeps its seed value.
        editor.findViewById(R.id.save_button).performClick();
        String nameError = app.getString(R.string.name_error);
        waitFor("name error", () -> snackbarShown(editor, nameError));
        assertFalse(editor.isFinishing());
        assertEquals("Harbor Street", store.get("channels", CHANNEL).get("name").getAsString());
    }

    @Test
    public void addVenueFromPlaceSearchAndRemoveOne() throws Exception {
        // The device knows where it is, and the place search finds one place there.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions, high-accuracy mode and a last known GPS fix give the search a device
        // position, and the geocoder shadow below answers with just one address at those
        // coordinates.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.8087);
        here.setLongitude(-122.4098);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address pier = new Address(Locale.US);
        pier.setFeatureName("Pier 39 Tasting Room");
        pier.setAddressLine(0, "Pier 39, San Francisco, CA 94133");
        pier.setLatitude(37.8087);
        pier.setLongitude(-122.4098);
        // The shadow of the geocoder from Places.getGeocoder returns this single pier address,
        // which the search is expected to list with its feature name as primary text.
        shadowOf(Places.getGeocoder(app)).setFromLocation(Collections.singletonList(pier));

        EditChannelActivity editor = openEditor(openChannel());
        editor.findViewById(R.id.venues_button).performClick();
        // idle lets the venues section show before add_venue_button is clicked.
        idle();
        editor.findViewById(R.id.add_venue_button).performClick();
        LocationSearchActivity search = nextOf(LocationSearchActivity.class);
        tapRow(search.recyclerView, LocationAutoComplete.class, place -> place.getPrimaryText().equals("Pier 39 Tasting Room"));
        waitFor("place picked", search::isFinishing);
        // Robolectric does not route one activity's result to another, so the search's result
        // intent is handed to the editor, with the search's starting intent as the request.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(editor).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());

        // ll3 holds one WRRemovableRL row per venue, and the new row appears once the result is
        // handled.
        ViewGroup venues = editor.findViewById(R.id.ll3);
        waitFor("venue row", () -> venueRow(venues, "Pier 39 Tasting Room") != null);
        // The new venue's record is found by name because its id is not known in advance.
        JsonObject venue = store.all("venues").stream().filter(v -> v.get("name").getAsString().equals("Pier 39 Tasting Room"))
                .findFirst().get();
        assertEquals(37.8087, venue.get("lat").getAsDouble(), 1e-6);
        // The channel is expected to keep seed venue 15 first and to append the new venue's id
        // after it.
        assertEquals(List.of(15L, venue.get("id").getAsLong()), venueIds());

        // Remove the seed venue: tap its row and confirm.
        venueRow(venues, "Harbor Street").performClick();
        // Tapping the row opens a ConfirmationDialog under the editor's fragment, and confirming
        // should drop id 15 so that only the new venue remains.
        idle();
        ConfirmationDialog confirm = (ConfirmationDialog) editor.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getChildFragmentManager().findFragmentByTag("ConfirmationDialog");
        confirm.getDialog().findViewById(R.id.affirmativeButton).performClick();
        waitFor("venue row removed", () -> venueRow(venues, "Harbor Street") == null);
        assertEquals(List.of(venue.get("id").getAsLong()), venueIds());
    }

    @Test
    public void addVenueBeyondThePlanMaximumIsRefused() throws Exception {
        JsonObject one = new JsonObject();
        one.addProperty("max_number_of_venues", 1);
        // With a limit of one and seed venue 15 already on the channel, the add button must show
        // max_venues_hit instead of opening the search.
        store.update("channels", CHANNEL, one);
        EditChannelActivity editor = openEditor(openChannel());
        editor.findViewById(R.id.venues_button).performClick();
        idle();
        editor.findViewById(R.id.add_venue_button).performClick();
        String maxHit = app.getString(R.string.max_venues_hit);
        waitFor("max venues message", () -> snackbarShown(editor, maxHit));
        Intent started;
        // Drains every started intent and fails if any of them targets LocationSearchActivity; an
        // intent without a component is compared as null and passes.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(started.toString(), LocationSearchActivity.class.getName().equals(
                    started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }

    /** The drawer header's edit item, then the editor once it shows the channel. */
    private EditChannelActivity openEditor(HomeActivity home) throws Exception {
        // Clicks edit on the HomeActivity passed in, and treats the editor as ready only once
        // name_input_view shows the seed name.
        home.findViewById(R.id.edit).performClick();
        EditChannelActivity editor = nextOf(EditChannelActivity.class);
        waitFor("channel loaded", () -> "Harbor Street".equals(((WRInputView) editor.findViewById(R.id.name_input_view)).getText()));
        return editor;
    }

    /** Opens a picker button's list and taps the item, as SelectItemDialog's row click does. */
    private void pick(Fragment host, WRButtonView button, String item) {
        // The inner wrButton is what opens the SelectItemDialog.
        button.wrButton.performClick();
        idle();
        SelectItemDialog dialog = (SelectItemDialog) host.getChildFragmentManager().findFragmentByTag("SelectItemDialog");
        ListView list = dialog.listView;
        // The position comes from the dialog's items argument, so a label that isn't offered fails
        // the assert instead of clicking row -1; for example, with items [USD, EUR], EUR gives 1,
        // used as both position and id.
        int position = dialog.getArguments().getStringArrayList("items").indexOf(item);
        assertTrue(item + " offered", position >= 0);
        // performItemClick with a freshly built row view fires the list's item listener as a real
        // tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        // The button must then show the chosen item.
        assertEquals(item, button.getText());
    }

    /**
     * Scans only the direct children and matches on the Venue's display name; it returns null when
     * nothing matches, which the waits use to see a row appear or vanish.
     */
    private static WRRemovableRL venueRow(ViewGroup venues, String displayName) {
        for (int i = 0; i < venues.getChildCount(); i++) {
            View child = venues.getChildAt(i);
            // Each WRRemovableRL found here is assumed to carry a Venue, since getObject is cast
            // without a check.
            if (child instanceof WRRemovableRL && displayName.equals(((Venue) ((WRRemovableRL) child).getObject()).getDisplayName())) {
                return (WRRemovableRL) child;
            }
        }
        return null;
    }

    private List<Long> venueIds() {
        List<Long> ids = new ArrayList<>();
        // Ids are read in stored order, so the list assertions check order as well as content.
        for (JsonElement id : store.get("channels", CHANNEL).getAsJsonArray("venue_ids")) {
            ids.add(id.getAsLong());
        }
        return ids;
    }
}
