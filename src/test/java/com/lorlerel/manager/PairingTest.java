package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.models.Food;
import com.lorlerel.manager.models.LocCollection;
import com.lorlerel.manager.models.ProductMapping;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.customers.recs.locationlist.LocationListActivity;
import com.lorlerel.manager.sections.customers.recs.stylefood.StyleFoodActivity;
import com.lorlerel.manager.sections.findwines.winesearch.ManagerWineSearchActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.lttt.LTTTFragment;
import com.lorlerel.manager.sections.lttt.LTTTResultsActivity;
import com.lorlerel.manager.sections.productmapping.ProductMappingFragment;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** LTTT pairing (instant rec by wine or food) and product mapping. */
public class PairingTest extends AppTest {

    /** Inventory + wine + max price -> lttt results; Clear, then a food with the same limit -> flttt results. */
    @Test
    public void ltttPairsAWineOrAFoodWithTheInventory() throws Exception {
        HomeActivity home = openChannel();
        LTTTFragment lttt = openFromDrawer(home, 0, R.id.lttt, LTTTFragment.class);

        // The inventory collection.
        click(lttt.collectionButtonView);
        LocationListActivity locations = nextOf(LocationListActivity.class);
        tapRow(locations.recyclerView, LocCollection.class, c -> c.getCollection().getId() == COLLECTION);
        returnResult(home, locations);
        assertEquals("Spring Wine List", lttt.collectionButtonView.getText().toString());

        // The wine, found by keyboard (instant rec: no collection, the pick comes back as an LTTT event).
        click(lttt.wineButtonView);
        ManagerWineSearchActivity search = nextOf(ManagerWineSearchActivity.class);
        assertEquals(search.getString(R.string.instant_rec), search.title.getText().toString());
        ((EditText) search.findViewById(R.id.search_view)).setText("shiraz");
        tapRow(search.findViewById(R.id.recycler_view), Wine.class, w -> w.getId() == 109);
        pick(search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager(), "2019");
        waitFor("wine chosen", () -> lttt.selectedTV.isShown());
        assertEquals("Barossa Shiraz", lttt.selectedTV.getText().toString());
        assertTrue(search.isFinishing());

        // A maximum price.
        click(lttt.getView().findViewById(R.id.addFilter));
        pick(lttt.getChildFragmentManager(), lttt.getString(R.string.max_price));
        SingleFieldDialog price = (SingleFieldDialog) lttt.getChildFragmentManager().findFragmentByTag("SingleFieldDialog");
        // The dialog focuses its field 200 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        price.edit_position.setText("100");
        click(price.getView().findViewById(R.id.save_button));

        // The reds of the inventory up to $100 (the $140 Cabernet is left out).
        click(lttt.getRecsButton);
        assertEquals(Arrays.asList(105L, 107L), resultIds(nextOf(LTTTResultsActivity.class)));

        // Clear the wine, choose a food instead: lamb goes with the bold and the earthy reds, under $100 only the Rioja.
        click(lttt.clear);
        assertShown(lttt.foodButtonView);
        click(lttt.foodButtonView);
        StyleFoodActivity foods = nextOf(StyleFoodActivity.class);
        tapRow(foods.findViewById(R.id.recycler_view), Food.class, f -> f.getId() == 100);
        returnResult(home, foods);
        assertEquals("Lamb chops", lttt.selectedTV.getText().toString());
        click(lttt.getRecsButton);
        assertEquals(Arrays.asList(107L), resultIds(nextOf(LTTTResultsActivity.class)));
    }

    /** Asking without an inventory collection shows please_fill_required_fields. */
    @Test
    public void ltttNeedsCollectionAndWineOrFood() throws Exception {
        HomeActivity home = openChannel();
        LTTTFragment lttt = openFromDrawer(home, 0, R.id.lttt, LTTTFragment.class);
        click(lttt.getRecsButton);
        String message = app.getString(R.string.please_fill_required_fields);
        waitFor("required fields message", () -> snackbarShown(home, message));
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(LTTTResultsActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }

    /** Search the lookups, open a landing page, refresh merchant data, map a lookup to another wine. */
    @Test
    public void productMappingSearchRefreshAndChangeWine() throws Exception {
        HomeActivity home = openChannel();
        ProductMappingFragment mapping = openFromDrawer(home, 0, R.id.mapping, ProductMappingFragment.class);
        View root = mapping.getView();
        EditText searchView = root.findViewById(R.id.search_view);
        RecyclerView list = root.findViewById(R.id.recycler_view);

        searchView.setText("sku");
        waitFor("three lookups", () -> rows(list, ProductMapping.class).size() == 3);
        searchView.setText("sancerre");
        waitFor("one lookup", () -> rows(list, ProductMapping.class).size() == 1);
        assertEquals(821, rows(list, ProductMapping.class).get(0).getId());
        assertEquals("Sancerre Les Caillottes 2022", ((TextView) row(list).findViewById(R.id.wine)).getText().toString());

        // The landing page opens in the browser.
        row(list).findViewById(R.id.link).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://harborstreet.example.com/shop/sku-4410", browser.getDataString());

        // Refresh: the bottle price is re-read from the channel's collection ($56 there).
        row(list).findViewById(R.id.refresh).performClick();
        waitFor("refreshed price", () -> "56.00".contentEquals(((TextView) row(list).findViewById(R.id.price)).getText()));
        assertNotNull(store.get("lookups", 821).get("refreshed_at"));

        // Change the wine of the unmapped Pinot Noir lookup: search wines, pick one and its vintage.
        searchView.setText("pinot noir");
        waitFor("Pinot lookup", () -> rows(list, ProductMapping.class).size() == 1 && rows(list, ProductMapping.class).get(0).getId() == 822);
        row(list).findViewById(R.id.change).performClick();
        idle();
        assertShown(root.findViewById(R.id.my_selection));
        assertEquals("CEDAR RIDGE PINOT NOIR WILLAMETTE", mapping.your_name.getText().toString());
        searchView.setText("willamette");
        tapRow(list, Wine.class, w -> w.getId() == 105);
        pick(mapping.getChildFragmentManager(), "2019");
        String changed = app.getString(R.string.wine_changed_successfully);
        waitFor("wine changed", () -> snackbarShown(home, changed));
        assertEquals(View.GONE, root.findViewById(R.id.my_selection).getVisibility());
        JsonObject vintage = store.get("vintages", store.get("lookups", 822).get("vintage_id").getAsLong());
        assertEquals(105, vintage.get("wine_id").getAsLong());
        assertEquals(2019, vintage.get("year").getAsInt());
    }

    // ------------------------------------------------------------------ helpers

    private void click(View view) {
        view.performClick();
        idle();
    }

    /** Hands a finished picker's result back to the home screen, which started it for a result. */
    private void returnResult(HomeActivity home, Activity picker) {
        waitFor("picker closed", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(home).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    /** The view of the list's only lookup row, laid out. */
    private View row(RecyclerView list) {
        return row(list, ProductMapping.class, m -> true);
    }

    private static List<Long> resultIds(LTTTResultsActivity results) {
        List<Long> ids = new ArrayList<>();
        for (Wine wine : rows(results.findViewById(R.id.recycler_view), Wine.class)) ids.add(wine.getId());
        return ids;
    }
}
