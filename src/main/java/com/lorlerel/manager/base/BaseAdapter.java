/*
 * Extends FlexibleAdapter so a list screen keeps the full item list itself, refilters a copy of it
 * on search, and keeps three side views in step with the number of displayed rows: an empty-state
 * view, the fast scroller and a collapsing search bar. After each data update, filter, variation
 * or scroller change, the adapter re-evaluates which of these to show. Data enters through
 * updateDataSet or the addToAdapter/removeFromAdapter pair, which change the kept list and the
 * displayed rows together. The search-bar logic runs only after handleSearchBarScrolling has
 * supplied a layout manager and an app bar.
 */
package com.lorlerel.manager.base;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.lorlerel.manager.R;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class BaseAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * Unfiltered items as last handed in. setFilter always filters a copy of this list, so the
     * displayed rows can shrink without losing data.
     */
    private List items = new ArrayList();
    private View empty;


    private int variation;
    private Object passedObject;

    /**
     * When true, onPostUpdate leaves the search bar's scroll mode as it is; onPostFilter still
     * re-checks it.
     */
    private boolean dontCheckSearchOnPostUpdate;

    //Scrolling of searchbar
    private RecyclerView.LayoutManager layoutManager;
    private View searchViewContainer;
    private View appBarLayout;

    private SupplementaryOnItemClickListener supplementaryOnItemClickListener;

    /**
     * Starts with no rows, since a null list goes to FlexibleAdapter, and forwards object as
     * FlexibleAdapter's listeners argument. Rows arrive later through updateDataSet.
     */
    public BaseAdapter(Object object) {
        super((List) null, object);
    }

    public BaseAdapter(SupplementaryOnItemClickListener supplementaryOnItemClickListener, Object object) {
        this(object);

        this.supplementaryOnItemClickListener = supplementaryOnItemClickListener;
    }

    public BaseAdapter(View empty, SupplementaryOnItemClickListener onItemClickListener, final Object object) {
        this(onItemClickListener, object);

        this.empty = empty;
    }

    public void setDontCheckSearchOnPostUpdate (boolean dontCheckSearchOnPostUpdate) {
        this.dontCheckSearchOnPostUpdate = dontCheckSearchOnPostUpdate;
    }

    /**
     * A null app bar leaves all three fields unset, which keeps checkIfSearchBarShouldScroll a
     * no-op. The app bar must contain a view with id search_container whose layout params are
     * AppBarLayout params.
     */
    public void handleSearchBarScrolling(RecyclerView.LayoutManager layoutManager, View appBarLayout) {
        if (appBarLayout != null) {
            this.layoutManager = layoutManager;
            this.appBarLayout = appBarLayout;
            this.searchViewContainer = appBarLayout.findViewById(R.id.search_container);
        }
    }

    /**
     * Redraws every row, then re-evaluates the search bar and fast scroller for the new layout.
     */
    public void setVariation (int variation) {
        this.variation = variation;

        notifyDataSetChanged();
        checkIfSearchBarShouldScroll();
        toggleFastScroller();
    }

    public int getVariation() {
        return variation;
    }

    public Object getPassedObject () {
        return passedObject;
    }

    public void setEmpty(View empty) {
        this.empty = empty;
    }

    public void setPassedObject(Object object) {
        this.passedObject = object;
    }

    @Override
    protected void onPostUpdate() {
        super.onPostUpdate();

        // Skipped when the flag is set. The fast scroller is still toggled after every update.
        if (!dontCheckSearchOnPostUpdate)
            checkIfSearchBarShouldScroll();

        toggleFastScroller();
    }

    @Override
    protected void onPostFilter() {
        super.onPostFilter();

        // Filtering can empty the list, so the empty view is re-checked here as well.
        toggleError();
        checkIfSearchBarShouldScroll();
        toggleFastScroller();
    }

    /**
     * Waits 10 ms so the RecyclerView has laid out the rows before measuring. Scrolling is turned
     * on only when the last fully visible position is neither the last index nor the count. With
     * 20 rows and row 7 last fully visible, 7 is neither 19 nor 20, so the bar may scroll away.
     * With 5 rows all visible, 4 equals 5 - 1, so the bar is pinned. An empty list reports -1,
     * which equals 0 - 1, so it is pinned too. Layout managers that are not LinearLayoutManager
     * are left untouched.
     */
    public void checkIfSearchBarShouldScroll() {
        if (layoutManager != null) {
            getRecyclerView().postDelayed(() -> {

                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;

                    if(manager.findLastCompletelyVisibleItemPosition() != getItemCount() - 1 &&
                            manager.findLastCompletelyVisibleItemPosition() != getItemCount()) {
                        turnOnSearchBarScrolling();
                    } else {
                        turnOffSearchBarScrolling();
                    }
                }
            }, 10);
        }
    }

    /**
     * Clearing the scroll flags and the app bar's behavior keeps the search bar fixed. Both views
     * must already have been stored by handleSearchBarScrolling.
     */
    public void turnOffSearchBarScrolling() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) searchViewContainer.getLayoutParams();
        layoutParams.setScrollFlags(0);
        searchViewContainer.setLayoutParams(layoutParams);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(null);
        appBarLayout.setLayoutParams(params);
    }

    /**
     * Sets a non-zero scroll flag set and a fresh AppBarLayout.Behavior, so the coordinator layout
     * moves the bar with the list.
     */
    public void turnOnSearchBarScrolling() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) searchViewContainer.getLayoutParams();
        layoutParams.setScrollFlags(5);
        searchViewContainer.setLayoutParams(layoutParams);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.setLayoutParams(params);
    }


    public SupplementaryOnItemClickListener getSupplementaryOnItemClickListener() {
        return supplementaryOnItemClickListener;
    }

    public List getItems() {
        return items;
    }

    /**
     * A header supplies its own bubble text. Any other row must be a BaseRecyclerViewItem and
     * shows its header's text, or null when it has no header. A row of another type here throws
     * ClassCastException.
     */
    @Override
    public String onCreateBubbleText(int position) {
        IFlexible abstractFlexibleItem = getItem(position);
        String bubbleText = null;

        if (abstractFlexibleItem != null) {
            if(abstractFlexibleItem instanceof BaseRecyclerViewHeader) {
                bubbleText = ((BaseRecyclerViewHeader) getItem(position)).getBubbleText();
            } else {
                BaseRecyclerViewItem item = (BaseRecyclerViewItem) getItem(position);

                if(item.getHeader() != null) {
                    bubbleText = item.getHeader().getBubbleText();
                }
            }
        }

        return bubbleText;
    }

    /**
     * The superclass gets a copy while the caller's list is kept in items, so later filtering
     * starts from the full list. The empty view is toggled here because onPostUpdate in this class
     * does not toggle it.
     */
    @Override
    public void updateDataSet(@SuppressWarnings("rawtypes") List items) {
        super.updateDataSet(new ArrayList(items));

        this.items = items;

        toggleError();
        toggleFastScroller();
    }

    /**
     * Filters only when the filter differs from the current one. Passing a copy keeps items intact
     * while rows are filtered out.
     */
    @Override
    public void setFilter(Serializable filter) {
        if(hasNewFilter(filter) && items != null) {
            super.setFilter(filter);
            filterItems(new ArrayList(items));
        }
    }

    /**
     * The threshold is 10 displayed rows: with 9 rows the scroller is disabled and gone, with 10
     * it is shown.
     */
    @Override
    public void toggleFastScroller() {
        if (getFastScroller() != null) {
            if (getItemCount() >= 10) {
                getFastScroller().setEnabled(true);
                getFastScroller().setVisibility(View.VISIBLE);
            } else {
                getFastScroller().setEnabled(false);
                getFastScroller().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the empty view exactly when no rows are displayed, so a filter with no matches shows
     * it too.
     */
    public void toggleError() {
        if (empty != null) {
            if (getItemCount() == 0) {
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setFastScroller(FastScroller fastScroller) {
        super.setFastScroller(fastScroller);

        toggleFastScroller();
        checkIfSearchBarShouldScroll();
    }

    /**
     * Goes through updateDataSet so the empty view and fast scroller update as well.
     */
    public void clearDataSet() {
        updateDataSet(new ArrayList());
    }

    /**
     * The same position is used for the kept list and the displayed rows, so the two must line up
     * at the time of the call.
     */
    public void removeFromAdapter(int position) {
        items.remove(position);
        removeItem(position);
    }

    /**
     * Appends to the kept list and after the last displayed row.
     */
    public void addToAdapter(AbstractFlexibleItem item) {
        items.add(item);
        addItem(getItemCount(), item);
    }

    public void addToAdapter(int index, AbstractFlexibleItem item) {
        items.add(index, item);
        addItem(index, item);
    }

    /**
     * Callback for clicks inside a row, reported as a button index and a position.
     */
    public interface SupplementaryOnItemClickListener {
        void onSupplementaryItemClick(int buttonIndex, int position);
    }
}
