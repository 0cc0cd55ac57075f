/*
 * Drives the predict order and predict promote flows opened from the drawer's ringiq group. Each
 * flow fragment swaps its steps in fragment_container, so helpers wait for the step's type and
 * view before tapping. predictOrderCustomers picks collection COLLECTION and stops at the customer
 * step. openPredictPromote searches "Shiraz", taps wine 109 and stops at the customer step once
 * four customers are listed. The tests then confirm a selection and check the results step, or
 * check that too small a selection keeps the flow on the customer step with a snackbar.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.customers.peoplerecs.PredictPromoteFragment;
import com.lorlerel.manager.sections.customers.peoplerecs.customers.PredictPromoteCustomersFragment;
import com.lorlerel.manager.sections.customers.peoplerecs.results.PredictPromoteResultsFragment;
import com.lorlerel.manager.sections.customers.productrecs.PredictOrderFragment;
import com.lorlerel.manager.sections.customers.productrecs.customers.PredictOrderCustomersFragment;
import com.lorlerel.manager.sections.customers.productrecs.results.PredictOrderResultsFragment;
import com.lorlerel.manager.sections.home.HomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Predict order and predict promote, from the drawer's RingIQ section. */
public class PredictTest extends AppTest {

    /** The step a predict flow shows in its container. */
    private Fragment step(Fragment flow) {
        // Looked up again on each call because the flow replaces the fragment in its container; a
        // reference kept from an earlier step would point at the old step.
        return flow.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private RecyclerView rows(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /** The names of the items of a type a list shows. */
    private <T> List<String> names(RecyclerView list, Class<T> type, java.util.function.Function<T, String> name) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's items rather than its child views, so items not laid out are
        // included. The cast requires the list's adapter to be a BaseAdapter.
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items of other types in the same list are skipped rather than failing the cast.
            if (type.isInstance(adapter.getItem(i))) out.add(name.apply(type.cast(adapter.getItem(i))));
        }
        return out;
    }

    private PredictPromoteFragment openPredictPromote(HomeActivity home) {
        drawer(home, R.id.ringiq, R.id.predictp);
        waitFor("predict promote", () -> homeFragment(home) instanceof PredictPromoteFragment);
        Fragment flow = homeFragment(home);
        // Right after the flow opens, the step can still be missing or have no view, so both are
        // checked before its search field is used.
        waitFor("wine step", () -> step(flow) != null && step(flow).getView() != null);
        ((EditText) step(flow).getView().findViewById(R.id.search_view)).setText("Shiraz");
        tapIn(rows(step(flow)), Wine.class, w -> w.getId() == 109, 0);
        // Tapping the wine moves the flow to its customer step, which replaces the wine step in
        // the container.
        waitFor("customer step", () -> step(flow) instanceof PredictPromoteCustomersFragment && step(flow).getView() != null);
        // Waits for exactly four customers, so both promote tests select from a fully loaded list.
        waitFor("customers", () -> count(rows(step(flow)), Customer.class) == 4);
        return (PredictPromoteFragment) flow;
    }

    /** Predict order from the drawer, collection 21 chosen: the flow at its customer step. */
    private Fragment predictOrderCustomers(HomeActivity home) {
        drawer(home, R.id.ringiq, R.id.predicto);
        waitFor("predict order", () -> homeFragment(home) instanceof PredictOrderFragment);
        Fragment flow = homeFragment(home);
        waitFor("collection step", () -> step(flow) != null && step(flow).getView() != null);
        tapIn(rows(step(flow)), Collection.class, c -> c.getId() == COLLECTION, 0);
        waitFor("customer step", () -> step(flow) instanceof PredictOrderCustomersFragment && step(flow).getView() != null);
        return flow;
    }

    @Test
    public void predictOrderForCustomersFromACollection() throws Exception {
        Fragment flow = predictOrderCustomers(openChannel());
        tapIn(rows(step(flow)), Customer.class, c -> c.getId() == 503, 0);
        // Selecting customer 503 updates the flow's own message view to "1 " followed by the
        // customer_selected text.
        assertEquals("1 " + app.getString(R.string.customer_selected), ((TextView) flow.getView().findViewById(R.id.message)).getText().toString());
        step(flow).getView().findViewById(R.id.confirm_customers).performClick();

        waitFor("results", () -> step(flow) instanceof PredictOrderResultsFragment && step(flow).getView() != null);
        Fragment results = step(flow);
        assertEquals("Spring Wine List", ((TextView) results.getView().findViewById(R.id.collectionName)).getText().toString());
        waitFor("predicted wines", () -> count(rows(results), Wine.class) == 3);
        List<String> wines = names(rows(results), Wine.class, Wine::getName);
        // The results' order is not checked, so the names are sorted into natural order before
        // they are compared.
        wines.sort(null);
        assertEquals(Arrays.asList("Provence Rosé", "Riesling Kabinett", "Sancerre Les Caillottes"), wines);
    }

    @Test
    public void predictOrderNeedsACustomer() throws Exception {
        HomeActivity home = openChannel();
        Fragment flow = predictOrderCustomers(home);
        step(flow).getView().findViewById(R.id.confirm_customers).performClick();
        waitForSnackbar(home, R.string.please_select_customer_one);
        // Compares the exact class to show that the flow did not move on to its results step.
        assertEquals(PredictOrderCustomersFragment.class, step(flow).getClass());
    }

    @Test
    public void predictPromoteAWineToCustomers() throws Exception {
        HomeActivity home = openChannel();
        PredictPromoteFragment flow = openPredictPromote(home);
        tapIn(rows(step(flow)), Customer.class, c -> c.getId() == 501, 0);
        tapIn(rows(step(flow)), Customer.class, c -> c.getId() == 502, 0);
        step(flow).getView().findViewById(R.id.confirm_customers).performClick();

        waitFor("results", () -> step(flow) instanceof PredictPromoteResultsFragment && step(flow).getView() != null);
        Fragment results = step(flow);
        assertEquals("Barossa Shiraz", ((TextView) results.getView().findViewById(R.id.wineName)).getText().toString());
        waitFor("predicted customers", () -> count(rows(results), Customer.class) == 1);
        // Of customers 501 and 502 selected, only "Tom Becker" is listed in the results.
        assertEquals(Arrays.asList("Tom Becker"), names(rows(results), Customer.class, Customer::getMerchant_user_display_name));
    }

    /**
     * A single selected customer is refused with please_select_customer, and the flow stays on its
     * customer step.
     */
    @Test
    public void predictPromoteNeedsTwoCustomers() throws Exception {
        HomeActivity home = openChannel();
        PredictPromoteFragment flow = openPredictPromote(home);
        tapIn(rows(step(flow)), Customer.class, c -> c.getId() == 502, 0);
        step(flow).getView().findViewById(R.id.confirm_customers).performClick();
        waitForSnackbar(home, R.string.please_select_customer);
        assertEquals(PredictPromoteCustomersFragment.class, step(flow).getClass());
    }
}
