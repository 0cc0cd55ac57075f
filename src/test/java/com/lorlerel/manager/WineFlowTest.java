/*
 * Builds the navigation and checks that the wine tests share, on top of AppTest's helpers and its
 * store. openManager goes from the channel's home list to the manage screen of collection
 * COLLECTION and waits for it. openWine continues from there into one wine's detail activity. page
 * then finds the detail fragment showing that wine by comparing its title with the name the store
 * holds. placed answers from the store alone, following an ordering to its tag and the tag to its
 * vintage, while showsText searches a view tree for visible text.
 */
package com.lorlerel.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.wine.managerwinedetail.ManagerWineDetailActivity;
import com.lorlerel.manager.sections.wine.managerwinedetail.ManagerWineDetailFragment;

/** Shared steps of the wine jobs, from the seed channel's collection 21. */
public abstract class WineFlowTest extends AppTest {

    /** Taps collection 21 in the manage-collections list and waits until its wines are loaded. */
    protected ManagerCollectionDetailsActivity openManager() throws Exception {
        HomeActivity home = openChannel();
        // Picks the row whose bound Collection has the id COLLECTION; the list is looked up in the
        // home fragment's view, so that view must already exist.
        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Collection.class, c -> c.getId() == COLLECTION);
        ManagerCollectionDetailsActivity manager = nextOf(ManagerCollectionDetailsActivity.class);
        waitForManagerScreen(manager);
        return manager;
    }

    /**
     * Needs the fragment in fragment_container to already have its view; the list is the
     * recycler_view inside it.
     */
    protected RecyclerView managerList(ManagerCollectionDetailsActivity manager) {
        return manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recycler_view);
    }

    /** Taps a wine of the managed collection and opens its detail pages. */
    protected ManagerWineDetailActivity openWine(long wineId) throws Exception {
        ManagerCollectionDetailsActivity manager = openManager();
        tapRow(managerList(manager), Wine.class, w -> w.getId() == wineId);
        return nextOf(ManagerWineDetailActivity.class);
    }

    /** The detail page showing the wine, once drawn (pages are rebuilt after each edit). */
    protected ManagerWineDetailFragment page(ManagerWineDetailActivity detail, long wineId) {
        // The expected title is read from the store once, before polling, so it is the name stored
        // at call time.
        String name = store.get("wines", wineId).get("name").getAsString();
        // One-slot array: the lambda cannot assign a local, so the match is carried out through
        // it.
        ManagerWineDetailFragment[] page = new ManagerWineDetailFragment[1];
        waitFor("page of " + name, () -> {
            // Only a fragment that has a view, is resumed and shows exactly that title counts; if
            // several match, the last one in getFragments() order is kept.
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof ManagerWineDetailFragment && f.getView() != null && f.isResumed()
                        && name.contentEquals(((ManagerWineDetailFragment) f).titleTextView.getText())) {
                    page[0] = (ManagerWineDetailFragment) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Whether the group holds the wine's vintage of that year (through an ordering and a collection tag). */
    protected boolean placed(long groupId, long wineId, int year) {
        for (JsonObject ordering : store.where("orderings", "group_id", groupId)) {
            JsonObject tag = store.get("tags", ordering.get("collection_vintage_tag_id").getAsLong());
            // A missing tag gives null, and that ordering is skipped instead of failing on
            // tag.get.
            JsonObject vintage = tag == null ? null : store.get("vintages", tag.get("vintage_id").getAsLong());
            // Example: placed(41, 105, 2021) is true when some ordering of group 41 leads to a tag
            // of COLLECTION whose vintage is wine 105's year 2021.
            if (vintage != null && tag.get("collection_id").getAsLong() == COLLECTION
                    && vintage.get("wine_id").getAsLong() == wineId && vintage.get("year").getAsInt() == year) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first: true at the first TextView that is shown (it and its ancestors visible) with
     * exactly that text; false when nothing in the tree matches.
     */
    protected static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
