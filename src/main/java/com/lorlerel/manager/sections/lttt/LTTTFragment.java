/*
 * Drives a screen where the user picks a collection plus a wine or a food, builds an ordered list
 * of optional filters, and asks for recommendations. Collections, styles and foods come back from
 * other activities through request codes read in onActivityResult. A wine arrives instead through
 * the presenter's call to wineSelected. Edits that add, remove or change filters end in
 * filtersUpdated, which refreshes the adapter and resizes the filter area. The get-recs button
 * hands the current picks and filterObjects to LTTTPresenter, and its ltttSuccess callback chooses
 * between a results screen, a text dialog or an error snackbar.
 */
package com.lorlerel.manager.sections.lttt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Food;
import com.lorlerel.manager.models.LTTT;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.RecsFilter;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.customers.recs.locationlist.LocationListActivity;
import com.lorlerel.manager.sections.customers.recs.stylefood.StyleFoodActivity;
import com.lorlerel.manager.sections.findwines.winesearch.ManagerWineSearchActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class LTTTFragment extends BaseFragment implements
        LTTTMvpView,
        SelectItemDialog.SelectItemDialogListener,
        FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemMoveListener,
        BaseAdapter.SupplementaryOnItemClickListener {

    /**
     * Request codes given to startActivityForResult, so onActivityResult knows which picker
     * returned. LOCATION is used for the collection picker, while STYLE and FOOD are the two modes
     * of StyleFoodActivity.
     */
    private static final int LOCATION = 201;
    private static final int STYLE = 202;
    private static final int USER = 203;
    private static final int FOOD = 204;

    @BindView(R.id.collection_button_view)
    public WRButton collectionButtonView;

    @BindView(R.id.wine_button_view)
    public WRButton wineButtonView;

    @BindView(R.id.food_button_view)
    public WRButton foodButtonView;

    @BindView(R.id.get_recs)
    public WRButton getRecsButton;

    @BindView(R.id.clear)
    public WRButton clear;

    @BindView(R.id.orTV)
    public WRTextView orTV;

    @BindView(R.id.selectedTV)
    public WRTextView selectedTV;

    @BindView(R.id.wholeRL)
    public View wholeRL;

    @BindView(R.id.filterTable)
    public RecyclerView filterTable;

    @BindView(R.id.getRecsFilters)
    public LinearLayout getRecsFilters;

    /**
     * The required picks: the get-recs click refuses to run while the collection is null or while
     * both wine and food are null.
     */
    private Collection selectedCollection;
    private Wine selectedWine;
    private Food selectedFood;
    /**
     * Styles last returned by the style picker, sent back to it as the preselection. It is the
     * same list object that onActivityResult sets on the style_ids filter.
     */
    private ArrayList<PreferenceStyle> selectedStyles = new ArrayList<>();

    private BaseAdapter filterAdapter;
    /**
     * Ordered filters shown in filterTable. The order follows drags through onItemMove, and the
     * presenter reads the price filters from this list.
     */
    private ArrayList<RecsFilter> filterObjects = new ArrayList<>();

    private LTTTPresenter ltttPresenter;

    public static LTTTFragment newInstance() {
        return new LTTTFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lttt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment instance can outlive its view, so a presenter made for an earlier view is
        // detached before a new one replaces it.
        if (ltttPresenter != null) {
            ltttPresenter.detachView();
        }
        ltttPresenter = new LTTTPresenter(this);
        // Opting into the options menu makes onPrepareOptionsMenu run, and that clears the host
        // toolbar again through createMenu.
        setHasOptionsMenu(true);
        createMenu();
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        toggleToolbarDivider(true);
        setupRecyclerView();
        setupListeners();
    }

    private void setupRecyclerView() {
        // This fragment is passed for both listener roles it implements, so row clicks reach
        // onItemClick and the row's extra button reaches onSupplementaryItemClick.
        filterAdapter = new BaseAdapter(this, this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        filterTable.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.padding_outside)));
        filterTable.setLayoutManager(llm);
        filterTable.setAdapter(filterAdapter);
        // Rows can be dragged by handle or by long press, and FlexibleAdapter reports each step to
        // onItemMove.
        filterAdapter.setHandleDragEnabled(true);
        filterAdapter.setLongPressDragEnabled(true);
        filterAdapter.updateDataSet(filterObjects);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ltttPresenter != null) ltttPresenter.detachView();
    }

    protected void setupListeners() {
        getRecsButton.setOnClickListener(v -> {
            // The rule is a collection plus at least one of wine or food. If both wine and food
            // are set, the presenter uses the wine.
            if (selectedCollection == null || (selectedWine == null && selectedFood == null)) {
                showSnackBar(getString(R.string.please_fill_required_fields), true);
                return;
            }

            ltttPresenter.lttt(selectedCollection, selectedWine, selectedFood, filterObjects);
        });
    }

    @OnClick(R.id.collection_button_view)
    public void collectionButtonClicked() {
        // The names of the current filters go to the picker as the "ignores" extra.
        ArrayList<String> filterNames = new ArrayList<>();
        for (RecsFilter filter : filterObjects) {
            filterNames.add(filter.getName());
        }

        Intent intent = new Intent(getActivity(), LocationListActivity.class);
        intent.putExtra("ignores", filterNames);
        startActivityForResult(intent, LOCATION);
    }

    @OnClick(R.id.addFilter)
    public void addFilterPressed() {
        // Only the two price options are offered at first. The loop then removes the option for
        // each price key already present, so with a price_min filter in place the dialog offers
        // only the max price.
        ArrayList<String> items = new ArrayList<>();

        items.add(getString(R.string.min_price));
        items.add(getString(R.string.max_price));

        for (RecsFilter rf : filterObjects) {
            if (rf.getKey().equalsIgnoreCase("collection_ids")) {
                items.remove(getString(R.string.inventory));
            } else if (rf.getKey().equalsIgnoreCase("food_ids")) {
                items.remove(getString(R.string.food));
            } else if (rf.getKey().equalsIgnoreCase("price_min")) {
                items.remove(getString(R.string.min_price));
            } else if (rf.getKey().equalsIgnoreCase("price_max")) {
                items.remove(getString(R.string.max_price));
            } else if (rf.getKey().equalsIgnoreCase("style_ids")) {
                items.remove(getString(R.string.preference_style));
            }
        }

        // The choice comes back through itemSelected, which matches its tag against the same
        // string resources.
        SelectItemDialog dialog = SelectItemDialog.newInstance(null, items, this);
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    @OnClick(R.id.clear)
    public void clearPressed() {
        // Resets only the wine or food choice and shows the two picker buttons again; the
        // collection and the filters stay as they are.
        selectedFood = null;
        selectedWine = null;

        wineButtonView.setVisibility(View.VISIBLE);
        foodButtonView.setVisibility(View.VISIBLE);
        orTV.setVisibility(View.VISIBLE);

        selectedTV.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
    }

    @OnClick(R.id.food_button_view)
    public void foodClicked() {
        // An editingId of 0 opens the food picker without an existing filter to edit.
        openStyleFoodActivity(false, 0);
    }

    @OnClick(R.id.wine_button_view)
    public void wineClicked() {
        Intent intent = new Intent(getActivity(), ManagerWineSearchActivity.class);
        // No result is requested here. The chosen wine comes back when the presenter's LTTT event
        // subscriber calls wineSelected.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void openStyleFoodActivity(boolean isStyle, long editingId) {
        ArrayList<String> filterNames = new ArrayList<>();
        for (RecsFilter filter : filterObjects) {
            filterNames.add(filter.getName());
        }

        Intent intent = new Intent(getActivity(), StyleFoodActivity.class);
        // isStyle sets both the picker mode and the request code, so the result lands in the STYLE
        // or FOOD branch of onActivityResult.
        intent.putExtra("style", isStyle);
        intent.putExtra("ignores", filterNames);
        intent.putExtra("editingId", editingId);
        intent.putExtra("selectedStyles", selectedStyles);
        startActivityForResult(intent, isStyle ? STYLE : FOOD);
    }

    @Override
    public void wineSelected(Wine wine) {
        // Swaps the wine and food buttons for the selected label and the clear button, the same as
        // the FOOD result branch does.
        wineButtonView.setVisibility(View.GONE);
        foodButtonView.setVisibility(View.GONE);
        orTV.setVisibility(View.GONE);

        selectedTV.setVisibility(View.VISIBLE);
        clear.setVisibility(View.VISIBLE);

        selectedWine = wine;
        selectedTV.setText(wine.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker that returns without RESULT_OK leaves every selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LOCATION) {
                selectedCollection = data.getParcelableExtra("collection");

                collectionButtonView.setText(selectedCollection.getName());
                collectionButtonView.switchToBlueOutline();
            } else if (requestCode == STYLE) {
                selectedStyles = data.getParcelableArrayListExtra("selectedStyles");

                // Keeps at most one style_ids filter in step with the returned list. An existing
                // filter gets the new list; a new filter is added only if the list is non-empty;
                // an existing filter is removed if the list comes back empty. For example, no
                // style filter plus two returned styles adds one new filter.
                RecsFilter styleChoice = null;
                for (RecsFilter rf : filterObjects) {
                    if (rf.getKey().equalsIgnoreCase("style_ids")) {
                        rf.setFilterObject(selectedStyles);
                        styleChoice = rf;
                        break;
                    }
                }
                if (styleChoice == null && selectedStyles.size() > 0) {
                    filterObjects.add(new RecsFilter("style_ids", selectedStyles));
                } else if (styleChoice != null && selectedStyles.size() == 0) {
                    filterObjects.remove(styleChoice);
                }

                filtersUpdated();
            } else if (requestCode == FOOD) {
                // Hiding the wine and food buttons here, and showing them again only in
                // clearPressed, means these buttons can set only one of wine or food at a time.
                wineButtonView.setVisibility(View.GONE);
                foodButtonView.setVisibility(View.GONE);
                orTV.setVisibility(View.GONE);

                selectedTV.setVisibility(View.VISIBLE);
                clear.setVisibility(View.VISIBLE);

                selectedFood = data.getParcelableExtra("food");
                selectedTV.setText(selectedFood.getName());
            }
        }
    }

    @Override
    public void ltttSuccess(LTTT lttt) {
        // The outcomes are checked in order. Any wines open the results screen; otherwise a
        // non-blank title or details show in a dialog; otherwise a generic error snackbar appears.
        if (lttt.getWines().size() > 0) {
            Intent intent = new Intent(getActivity(), LTTTResultsActivity.class);
            intent.putExtra("wines", lttt.getWines());
            getActivity().startActivity(intent);
        } else if (!Tools.isNullOrWhitespace(lttt.getTitle()) || !Tools.isNullOrWhitespace(lttt.getDetails())) {
            DisplayTextDialog dialog = DisplayTextDialog.newInstance(lttt.getTitle(), lttt.getDetails());
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        } else {
            showSnackBar(getString(R.string.unknown_error), true);
        }
    }

    @Override
    public void itemSelected(Parcelable result, String tag) {
        // The tag is compared, ignoring case, with the same localized strings that
        // addFilterPressed offers.
        if (tag.equalsIgnoreCase(getString(R.string.inventory))) {
            ArrayList<String> filterNames = new ArrayList<>();
            for (RecsFilter filter : filterObjects) {
                filterNames.add(filter.getName());
            }

            Intent intent = new Intent(getActivity(), LocationListActivity.class);
            intent.putExtra("ignores", filterNames);
            startActivityForResult(intent, LOCATION);
        } else if (tag.equalsIgnoreCase(getString(R.string.preference_style))) {
            openStyleFoodActivity(true, 0);
        } else if (tag.equalsIgnoreCase(getString(R.string.food))) {
            openStyleFoodActivity(false, 0);
        } else if (tag.equalsIgnoreCase(getString(R.string.min_price))) {
            // Each completed entry appends a new price_min filter holding the typed text.
            // addFilterPressed stops offering this option once such a filter exists.
            SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.min_price), getString(R.string.min_price), "", 4, 2, new SingleFieldDialog.SinleFieldDialogListener() {
                @Override
                public void fieldCompleted(String result, Parcelable object) {
                    filterObjects.add(new RecsFilter("price_min", result));
                    filtersUpdated();
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());

        } else if (tag.equalsIgnoreCase(getString(R.string.max_price))) {
            // Works the same way as the min price branch, but under the price_max key.
            SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.max_price), getString(R.string.max_price), "", 4, 2, new SingleFieldDialog.SinleFieldDialogListener() {
                @Override
                public void fieldCompleted(String result, Parcelable object) {
                    filterObjects.add(new RecsFilter("price_max", result));
                    filtersUpdated();
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        createMenu();
    }

    public void createMenu() {
        // Skipped without error while the fragment is detached or the host has no toolbar. A host
        // that is not a BaseActivity would fail the cast.
        if (getActivity() == null) return;
        BaseActivity currentActivity = (BaseActivity) getActivity();
        if (currentActivity.toolbar == null) return;
        Menu menu = currentActivity.toolbar.getMenu();

        if (menu != null) menu.clear();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // The type of the filter's object picks the editor. A list means styles; a Collection or a
        // Food reopens its picker with the current id; price filters reopen the entry dialog
        // prefilled with the current value and update the same filter in place.
        RecsFilter recsFilter = filterObjects.get(position);
        Object filterObject = filterObjects.get(position).getFilterObject();
        if (filterObject instanceof ArrayList) {
            openStyleFoodActivity(true, 0);
        } else if (filterObject instanceof Collection) {
            ArrayList<String> filterNames = new ArrayList<>();
            for (RecsFilter filter : filterObjects) {
                filterNames.add(filter.getName());
            }

            Intent intent = new Intent(getActivity(), LocationListActivity.class);
            intent.putExtra("ignores", filterNames);
            intent.putExtra("editingId", ((Collection) filterObject).getId());
            startActivityForResult(intent, LOCATION);
        } else if (filterObject instanceof Food) {
            Food foodType = (Food) filterObjects.get(position).getFilterObject();
            openStyleFoodActivity(false, foodType.getId());
        } else if (recsFilter.getKey().equalsIgnoreCase("price_min")) {
            SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.min_price), getString(R.string.min_price), recsFilter.getName(), 4, 2, new SingleFieldDialog.SinleFieldDialogListener() {
                @Override
                public void fieldCompleted(String result, Parcelable object) {
                    recsFilter.setFilterObject(result);
                    filtersUpdated();
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        } else if (recsFilter.getKey().equalsIgnoreCase("price_max")) {
            SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.max_price), getString(R.string.max_price), recsFilter.getName(), 4, 2, new SingleFieldDialog.SinleFieldDialogListener() {
                @Override
                public void fieldCompleted(String result, Parcelable object) {
                    recsFilter.setFilterObject(result);
                    filtersUpdated();
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }

        // Returning false leaves the clicked row's activated state unchanged in FlexibleAdapter.
        return false;
    }

    @Override
    public void onSupplementaryItemClick(int buttonIndex, int itemPosition) {
        // The button index is ignored, and any press removes the row. Removing the style filter
        // also empties selectedStyles, so the next style picker starts with nothing preselected.
        if (filterObjects.get(itemPosition).getKey().equalsIgnoreCase("style_ids")) {
            selectedStyles.clear();
        }

        filterObjects.remove(itemPosition);
        filtersUpdated();
    }

    public void filtersUpdated() {
        if (filterAdapter != null) {
            filterAdapter.updateDataSet(filterObjects);
        }

        // The filter area grows by one row height for every filter beyond the second
        if (filterObjects.size() < 3) {
            LinearLayout.LayoutParams centerParams = (LinearLayout.LayoutParams) getRecsFilters.getLayoutParams();
            centerParams.height = Tools.convertDpToPixel(135);
            getRecsFilters.setLayoutParams(centerParams);
        } else {
            LinearLayout.LayoutParams centerParams = (LinearLayout.LayoutParams) getRecsFilters.getLayoutParams();
            // For example, four filters give 135dp plus 2 × 35dp, about 205dp in pixels, while
            // zero to two filters keep the height at 135dp.
            centerParams.height = Tools.convertDpToPixel(135) + ((filterObjects.size() - 2) * Tools.convertDpToPixel(35));
            getRecsFilters.setLayoutParams(centerParams);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Keeps filterObjects in the dragged order that the presenter later reads. The count does
        // not change, so no resize is needed.
        Collections.swap(filterObjects, fromPosition, toPosition);
    }

    @Override
    public boolean shouldMoveItem(int fromPosition, int toPosition) {
        // Every move is allowed, so any filter can be dragged to any position.
        return true;
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

    }
}
