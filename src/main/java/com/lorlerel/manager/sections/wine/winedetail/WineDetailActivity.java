/*
 * Shows wine detail pages in a ViewPager: one WineDetailFragment per wine in the static wines
 * list, or a single page built from wine_id when that list is empty. getDataFromIntent reads the
 * id and flags from a deep link or from extras, and may replace the shared list. setupLayout
 * builds the adapter from those fields, so it must run after them, and then jumps to the matching
 * page. The WineDetailInterface methods report a wine's index and the page count and step the
 * pager. getWine searches the same static list, and registerEventBus in onCreate is paired with
 * removeEventBus in onDestroy.
 */
package com.lorlerel.manager.sections.wine.winedetail;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsPresenter;

import java.util.ArrayList;
import java.util.Collections;

public class WineDetailActivity extends BaseActivity implements WineDetailInterface {
    /**
     * Shared by every instance and searched by getWine. This class replaces it only when opened
     * from a collection or with a whole wine (a purchase's); otherwise it keeps whatever it held
     * before.
     */
    public static ArrayList<Wine> wines = new ArrayList<Wine>();
    @BindView(R.id.pager)
    public ViewPager pager;
    private FragmentStatePagerAdapter adapter;
    /**
     * Id of the wine to show or start at; 0 means none was given.
     */
    private long wine_id;
    /**
     * Set only from a deep link; 0 when absent.
     */
    private long vintage_id;
    /**
     * Only the first fragment this adapter builds from the list gets true; which page that is
     * depends on the order in which the pager asks for pages.
     */
    private boolean firstWine = true;
    private boolean multirate;
    /**
     * Compared with each wine's ordering id to pick the start page; the fragments are given each
     * wine's own ordering id instead.
     */
    private long orderingId;
    /**
     * Selects the collection's list and the fragment variant that also takes an ordering id and
     * multirate.
     */
    private boolean inCollection;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeEventBus();
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_wine_detail);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // A deep link URI carrying wine_id takes priority over the extras. A non-numeric value is
        // ignored and leaves 0. vintage_id is optional and stays 0 when absent.
        if(getIntent().getData() != null && getIntent().getData().getQueryParameter("wine_id") != null) {
            try {
                wine_id = Long.parseLong(getIntent().getData().getQueryParameter("wine_id"));
                if (getIntent().getData().getQueryParameter("vintage_id") != null) {
                    vintage_id = Long.parseLong(getIntent().getData().getQueryParameter("vintage_id"));
                }
            } catch (NumberFormatException e) {
            }
        } else {
            wine_id = getIntent().getLongExtra("wine_id", 0);
            // The default is the field's current value, which is false on a new instance.
            multirate = getIntent().getBooleanExtra("multirate", multirate);
            orderingId = getIntent().getLongExtra("orderingId", 0);
            inCollection = getIntent().getBooleanExtra("inCollection", false);
            if(inCollection) {
                // If wineResults or its filtered wines are null, the shared list is left as it
                // was.
                if(CollectionDetailsPresenter.wineResults != null && CollectionDetailsPresenter.wineResults.getFilteredWines() != null)
                    wines = new ArrayList(CollectionDetailsPresenter.wineResults.getFilteredWinesWithoutBlanks());
            } else if (getIntent().hasExtra("wine")) {
                // Wraps the wine passed as a parcelable extra in a one-element list.
                wines = new ArrayList<Wine>(Collections.singletonList((Wine) getIntent().getParcelableExtra("wine")));
            }
        }
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        title.setText(getString(R.string.wine_details));
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {

                // Pages come from the list whenever it is non-empty. wine_id is used only when the
                // list is empty, and then only for the single page that getCount allows.
                if (wines != null && wines.size() > 0) {
                    final Wine wine = wines.get(position);
                    if (wine.getId() == 0)
                        finish();
                    Fragment frag;
                    // Collection pages also pass the wine's ordering id and multirate; other pages
                    // pass only the wine id and its latest vintage id.
                    if(inCollection)
                        frag = WineDetailFragment.newInstance(wine.getId(), wine.getMostRecentVintage().getId(), wine.getOrdering().getId(), firstWine, multirate);
                    else
                        frag = WineDetailFragment.newInstance(wine.getId(), wine.getMostRecentVintage().getId(), firstWine);
                    firstWine = false;
                    return frag;
                } else if (wine_id != 0) {
                    return WineDetailFragment.newInstance(wine_id, vintage_id, true);
                } else {
                    return null;
                }
            }

            @Override
            public int getCount() {
                // Example: an empty list with wine_id 42 gives one page; a list of 3 gives 3
                // whatever wine_id is; an empty list with wine_id 0 gives none.
                if (wines.size() == 0 && wine_id != 0) {
                    return 1;
                } else {
                    return wines.size();
                }
            }

            // Forces every page to be recreated when the data set changes
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }


            @Override
            public Parcelable saveState() {
                Bundle bundle = (Bundle)super.saveState();
                if(bundle != null) {
                    bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
                }
                return bundle;
            }
            @Override
            public void restoreState(final Parcelable state, final ClassLoader loader) {
                // A failure while restoring is logged and swallowed, so the activity keeps going
                // with the new adapter.
                try {
                    super.restoreState(state, loader);
                } catch (final Exception e) {
                    Log.e("TAG", "Error Restore State of Fragment : " + e.getMessage(), e);
                }
            }

        };
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(0);
        // Called after setAdapter, because setCurrentItem needs the pages to exist.
        setPagerPositionToWine();
    }

    /**
     * Moves to the first wine whose id equals wine_id or whose ordering id equals orderingId.
     * Example: ids [5, 7, 9] with wine_id 7 select page 1. With no match the pager stays where it
     * is.
     */
    public void setPagerPositionToWine() {
        for(int i=0; i< wines.size(); i++) {
            Wine wine = wines.get(i);
            if(wine.getId() == wine_id || (wine.getOrdering() != null && wine.getOrdering().getId() == orderingId)) {
                pager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Returns the first wine in the shared list with this id. A vintageId or orderingId of 0
     * matches any wine; otherwise it must equal the wine's most recent vintage id or its ordering
     * id. Returns null when nothing matches. Example: getWine(5, 0, 0) returns the first wine with
     * id 5.
     */
    public static Wine getWine(long id, long vintageId, long orderingId) {
        for (Wine wine : wines) {
            if ((wine.getId() == id) && (vintageId == 0 || (wine.getMostRecentVintage().getId() == vintageId)) && (orderingId == 0 || (wine.getOrdering().getId() == orderingId))) {
                return wine;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getCurrentIndex(Wine wine) {
        // An empty list means the single wine_id page, so its index is 0. Otherwise indexOf is
        // used, which gives -1 for a wine not in the list.
        if (wines.size() == 0) {
            return 0;
        } else {
            return wines.indexOf(wine);
        }
    }

    @Override
    public int getTotalWineCount() {
        // Counts the single wine_id page as 1 when the list is empty.
        if (wines.size() == 0) {
            return 1;
        } else {
            return wines.size();
        }
    }

    @Override
    public void moveToNext() {
        // ViewPager clamps the index, so past the last page this stays put.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    public void moveToPrevious() {
        // The same clamping keeps page 0 from going lower.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
}
