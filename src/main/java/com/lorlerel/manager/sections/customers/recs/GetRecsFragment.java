/*
 * Builds a recommendation request for one customer. The user picks a wine type, then adds filters
 * (inventory location, preference styles, food, minimum and maximum price) to an ordered,
 * draggable list. Filters come from a shared item dialog, numeric field dialogs, or child screens
 * started for a result. Each change edits filterObjects and then calls filtersUpdated.
 * GetRecsPresenter reports through getTypesComplete whether the form can be shown, and
 * getRecSuccess opens the result after the button sends the type text and filters. No filter can
 * be added before a type is chosen, and switching type drops style and food filters.
 */
package com.lorlerel.manager.sections.customers.recs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.Food;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.Recommendation;
import com.lorlerel.manager.models.RecsFilter;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.sections.customers.recs.locationlist.LocationListActivity;
import com.lorlerel.manager.sections.customers.recs.stylefood.StyleFoodActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class GetRecsFragment extends BaseFragment implements GetRecsMvpView, SelectItemDialog.SelectItemDialogListener, FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemMoveListener, BaseAdapter.SupplementaryOnItemClickListener {

    @BindView(R.id.type_button_view)
    public WRButton typeButtonView;

    @BindView(R.id.get_recs)
    public WRButton getRecsButton;

    @BindView(R.id.wholeRL)
    public View wholeRL;

    @BindView(R.id.filterTable)
    public RecyclerView filterTable;

    @BindView(R.id.getRecsFilters)
    public LinearLayout getRecsFilters;

    private GetRecsPresenter getRecsPresenter;

    private Customer customer;

    /**
     * One-time preset from the arguments; onViewCreated turns it into the chosen type plus a
     * style_ids filter.
     */
    private PreferenceStyle selectedStyle;

    /**
     * Current style selection, sent to and replaced by the style screen. In the shown paths it is
     * usually the same list object that the style_ids filter holds, so clearing it also empties
     * that filter's object.
     */
    private ArrayList<PreferenceStyle> selectedStyles = new ArrayList<>();
    /**
     * Ordered filters keyed by strings such as "style_ids" or "price_min". Adapter positions index
     * this list directly, and the presenter receives it in this order.
     */
    private ArrayList<RecsFilter> filterObjects = new ArrayList<>();

    private BaseAdapter adapter;
    private BaseAdapter filterAdapter;

    /**
     * Request codes that tell onActivityResult which child screen is answering.
     */
    private static final int LOCATION = 201;
    private static final int STYLE = 202;
    private static final int USER = 203;
    private static final int FOOD = 204;

    private boolean openStyleAfter;
    private boolean openFoodAfter;

    public static GetRecsFragment newInstance() {
        return new GetRecsFragment();
    }

    public static GetRecsFragment newInstance(Customer customer, PreferenceStyle preferenceStyle) {

        Bundle args = new Bundle();

        GetRecsFragment fragment = new GetRecsFragment();
        args.putParcelable("preferenceStyle", preferenceStyle);
        args.putParcelable("customer", customer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_get_recs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than earlier because customer is only read from the arguments by
        // getDataFromIntent.
        getRecsPresenter = new GetRecsPresenter(customer, this);

        if(selectedStyle != null) {
            PreferenceStyle style = selectedStyle;
            // Cleared before use so this preset is applied at most once for the value read from
            // the arguments.
            selectedStyle = null;
            // Passing the display name runs the final branch of itemSelected, which sets the type
            // button exactly as a manual type choice would.
            itemSelected(null, style.getWineType().getDisplayName());
            ArrayList<PreferenceStyle> styles = new ArrayList<>();
            styles.add(style);
            // Added before setupRecyclerView runs, so the list shows this style filter as soon as
            // the presenter reports that types exist.
            filterObjects.add(new RecsFilter("style_ids", styles));
            selectedStyles = styles;

        }

        setHasOptionsMenu(true);
        createMenu();

    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Values come from the fragment arguments set by newInstance; with the no-argument
        // newInstance, customer stays null.
        if(getArguments() != null) {
            customer = getArguments().getParcelable("customer");
        }
        if(getArguments() != null && getArguments().containsKey("preferenceStyle")) {
            selectedStyle = getArguments().getParcelable("preferenceStyle");
        }

    }

    @Override
    public void getTypesComplete(boolean hasTypes) {
        if(hasTypes) {
            wholeRL.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            setupListeners();

            setupRecyclerView();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.recs_no_profile));
            emptyButton.setText(getString(R.string.rate_some_wines));
            wholeRL.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        toggleToolbarDivider(true);
    }

    private void setupRecyclerView() {

        filterAdapter = new BaseAdapter(this, this);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        filterTable.addItemDecoration(
                new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.padding_outside)));
        filterTable.setLayoutManager(llm);
        filterTable.setAdapter(filterAdapter);
        // Drag handles and long-press both reorder rows; onItemMove keeps filterObjects in the
        // same order.
        filterAdapter.setHandleDragEnabled(true);
        filterAdapter.setLongPressDragEnabled(true);
        filterAdapter.updateDataSet(filterObjects);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the presenter is only created once the view exists.
        if (getRecsPresenter != null) getRecsPresenter.detachView();
    }

    protected void setupListeners() {

        getRecsButton.setOnClickListener(v -> {
            // The type is unchosen while the button still shows the placeholder text, compared
            // case-insensitively.
            if(typeButtonView.getText().toString().equalsIgnoreCase(getString(R.string.select_type))) {
                showSnackBar(getString(R.string.please_select_type), true);
            } else {
                // Sends the button's text as the type together with the current ordered filters.
                getRecsPresenter.getRecommendation(typeButtonView.getText().toString(), filterObjects);
            }
        });


    }

    @OnClick(R.id.addFilter)
    public void addFilterPressed() {
        if(typeButtonView.getText().toString().equalsIgnoreCase(getString(R.string.select_type))) {
            showSnackBar(getString(R.string.please_select_type), true);
        } else {
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.inventory));
            items.add(getString(R.string.preference_style));
            items.add(getString(R.string.food));
            items.add(getString(R.string.min_price));
            items.add(getString(R.string.max_price));
            // Each filter kind already present removes its label, so each kind can be added at
            // most once. Example: with price_min and style_ids set, the dialog offers inventory,
            // food and maximum price.
            for( RecsFilter filter :
            filterObjects ) {
                if(filter.getKey().equalsIgnoreCase("collection_ids")) {
                    items.remove(getString(R.string.inventory));
                } if(filter.getKey().equalsIgnoreCase("food_ids")) {
                    items.remove(getString(R.string.food));
                } if(filter.getKey().equalsIgnoreCase("price_min")) {
                    items.remove(getString(R.string.min_price));
                } if(filter.getKey().equalsIgnoreCase("price_max")) {
                    items.remove(getString(R.string.max_price));
                } if(filter.getKey().equalsIgnoreCase("style_ids")) {
                    items.remove(getString(R.string.preference_style));
                }
            }

            SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(null, items, this);
            selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());

        }
    }

    @OnClick(R.id.type_button_view)
    public void typeButtonClicked() {
        ArrayList<String> items = new ArrayList<>();
        items.add(WineType.RED.getDisplayName());
        items.add(WineType.WHITE.getDisplayName());
        items.add(WineType.ROSE.getDisplayName());
        items.add(WineType.SPARKLING.getDisplayName());
        items.add(WineType.FORTIFIED.getDisplayName());
        // The choice returns through itemSelected, where a name that matches no filter label is
        // treated as a wine type.
        SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(typeButtonView.getText().toString(), items, this);
        selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
    }

    public void openStyleFoodActivity(boolean style, long editingId) {

        openStyleAfter = false;
        openFoodAfter = false;

        // Style and food lists depend on the wine type, so both require a chosen type.
        if(typeButtonView.getText().toString().equalsIgnoreCase(getString(R.string.select_type))) {
            showSnackBar(getString(R.string.please_select_type), true);


        } else {
            // Display names of every current filter are passed as "ignores" to the child screen.
            ArrayList<String> filters = new ArrayList<>();
            for( RecsFilter filter :
                    filterObjects ) {
                filters.add(filter.getName());

            }

            Intent styleFoodIntent = new Intent(getActivity(), StyleFoodActivity.class);
            styleFoodIntent.putExtra("style", style);
            styleFoodIntent.putExtra("ignores", filters);
            // A value of 0 means add a new filter; any other value is the id of the food being
            // edited.
            styleFoodIntent.putExtra("editingId", editingId);
            styleFoodIntent.putExtra("selectedStyles", selectedStyles);
            styleFoodIntent.putExtra("customer", customer);
            styleFoodIntent.putExtra("wineType", WineType.getWineTypeFromString(typeButtonView.getText().toString()));
            // The style flag picks the request code, which decides how onActivityResult reads the
            // reply.
            startActivityForResult(styleFoodIntent, style ? STYLE : FOOD);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case LOCATION:
                    Collection collection = data.getParcelableExtra("collection");

                    // A non-zero editingId swaps in the new collection on every Collection filter
                    // with that id; otherwise a new collection_ids filter is appended.
                    if(data.getLongExtra("editingId", 0) != 0) {
                        for( RecsFilter filter :
                                filterObjects ) {
                            if(filter.getFilterObject() instanceof Collection && ((Collection) filter.getFilterObject()).getId() == data.getLongExtra("editingId", 0)) {
                                filter.setFilterObject(collection);
                            }
                        }
                    } else {
                        filterObjects.add(new RecsFilter("collection_ids", collection));
                    }

                    filtersUpdated();
                    break;
                case STYLE:
                    // The returned list replaces the selection. The first style_ids filter takes
                    // it, one is added if none exists and the list is non-empty, and an existing
                    // one is removed if the list came back empty.
                    selectedStyles = data.getParcelableArrayListExtra("selectedStyles");
                    RecsFilter styleFilter = null;
                    for( RecsFilter filter :
                            filterObjects ) {
                        if(filter.getKey().equalsIgnoreCase("style_ids")) {
                            filter.setFilterObject(selectedStyles);
                            styleFilter = filter;
                            break;
                        }
                    }
                    if(styleFilter == null && selectedStyles.size() > 0) {
                        filterObjects.add(new RecsFilter("style_ids", selectedStyles));
                    } else if(styleFilter != null && selectedStyles.size() == 0) {
                        filterObjects.remove(styleFilter);
                    }
                    filtersUpdated();
                    break;
                case FOOD:
                    Food food = data.getParcelableExtra("food");

                    // Same edit-or-append rule as LOCATION, matching Food objects by id.
                    if(data.getLongExtra("editingId", 0) != 0) {
                        for( RecsFilter filter :
                                filterObjects ) {
                            if(filter.getFilterObject() instanceof  Food  && ((Food) filter.getFilterObject()).getId() == data.getLongExtra("editingId", 0) ) {
                                filter.setFilterObject(food);
                            }
                        }
                    } else {
                        filterObjects.add(new RecsFilter("food_ids", food));
                    }

                    filtersUpdated();

                    break;

            }
        }
    }

    /**
     * Keeps only the price and inventory filters, because styles and foods were chosen under the
     * previous wine type. The list is replaced, not edited, and filtersUpdated hands the new list
     * to the adapter.
     */
    private void removeStylesAndFoods() {
        selectedStyles.clear();
        ArrayList<RecsFilter> newFilters = new ArrayList<>();
        for( RecsFilter filter :
                filterObjects ) {
            if(filter.getKey().equalsIgnoreCase("price_min") || filter.getKey().equalsIgnoreCase("price_max")
                    || filter.getKey().equalsIgnoreCase("collection_ids")) {
                newFilters.add(filter);
            }
        }
        filterObjects = newFilters;
        filtersUpdated();
    }

    @Override
    public void getRecSuccess(Recommendation recommendation) {

        Intent activityIntent = new Intent(getActivity(), RecommendationActivity.class);
        activityIntent.putExtra("recommendation", recommendation);
        startActivity(activityIntent);
    }

    @Override
    public void itemSelected(Parcelable object, String primaryText) {

        if(primaryText.equalsIgnoreCase(getString(R.string.inventory))) {
            ArrayList<String> filters = new ArrayList<>();
            for( RecsFilter filter :
                    filterObjects ) {
                filters.add(filter.getName());

            }
            Intent locationIntent = new Intent(getActivity(), LocationListActivity.class);
            locationIntent.putExtra("ignores", filters);
            startActivityForResult(locationIntent, LOCATION);

        } else if(primaryText.equalsIgnoreCase(getString(R.string.preference_style))) {
            // open style menu
            openStyleFoodActivity(true, 0);

        } else if(primaryText.equalsIgnoreCase(getString(R.string.food))) {
            // open food menu
            openStyleFoodActivity(false, 0);

        } else if(primaryText.equalsIgnoreCase(getString(R.string.min_price))) {
            // Each completion appends a new price filter holding the entered text as a String;
            // addFilterPressed hides this option while a price_min filter exists.
            SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.min_price), getString(R.string.min_price), "", 4, InputType.TYPE_CLASS_NUMBER, new SingleFieldDialog.SinleFieldDialogListener() {
                @Override
                public void fieldCompleted(String field, Parcelable object) {
                    filterObjects.add(new RecsFilter("price_min", field));
                    filtersUpdated();
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());

        } else if(primaryText.equalsIgnoreCase(getString(R.string.max_price))) {
            SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.max_price), getString(R.string.max_price), "", 4, InputType.TYPE_CLASS_NUMBER, new SingleFieldDialog.SinleFieldDialogListener() {
                @Override
                public void fieldCompleted(String field, Parcelable object) {
                    filterObjects.add(new RecsFilter("price_max", field));
                    filtersUpdated();
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());

        } else {
            String previousType = typeButtonView.getText().toString();
            // Style and food filters are cleared only when switching from one real type to a
            // different one, not on the first choice.
            if(!previousType.equalsIgnoreCase(getString(R.string.select_type)) && !previousType.equalsIgnoreCase(primaryText)) {
                removeStylesAndFoods();
            }
            // Restyles the button from its placeholder look to the chosen-value look.
            typeButtonView.setBackgroundResource(R.drawable.background_blue_outline_selector);
            typeButtonView.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.action));
            typeButtonView.setText(primaryText);

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        createMenu();

    }

    /**
     * Empties the hosting toolbar's menu so this screen shows no actions. It runs from
     * onViewCreated and again from onPrepareOptionsMenu, and it exits quietly when the fragment is
     * detached or the activity has no toolbar.
     */
    public void createMenu() {

        // ensure that we are attached to an activity
        if (getActivity() == null) {
            return;
        }

        // ensure toolbar exists
        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;
        if (toolbar == null) return;

        Menu menu = toolbar.getMenu();

        // clear existing menu options
        if (menu != null) {
            menu.clear();
        }

    }

    @Override
    public boolean onItemClick(View view, int position) {

        RecsFilter filter = filterObjects.get(position);

        Object item = filterObjects.get(position).getFilterObject();

        if (item instanceof ArrayList) {
            // Editing styles reuses the add path with editingId 0; the current picks travel in
            // selectedStyles.
            openStyleFoodActivity(true, 0);

        } else if (item instanceof Collection) {
            ArrayList<String> filters = new ArrayList<>();
            for( RecsFilter recFilter :
                    filterObjects ) {
                filters.add(recFilter.getName());

            }
            Intent locationIntent = new Intent(getActivity(), LocationListActivity.class);
            locationIntent.putExtra("ignores", filters);
            locationIntent.putExtra("editingId", ((Collection) item).getId());
            startActivityForResult(locationIntent, LOCATION);

        } else if (item instanceof Food) {
            openStyleFoodActivity(false, ((Food) item).getId());

        } else if (filter.getKey().equalsIgnoreCase("price_min")) {
            SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.min_price), getString(R.string.min_price), filter.getName(), 4, InputType.TYPE_CLASS_NUMBER, new SingleFieldDialog.SinleFieldDialogListener() {
                @Override
                public void fieldCompleted(String field, Parcelable object) {
                    filter.setFilterObject(field);
                    filtersUpdated();
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());

        } else if (filter.getKey().equalsIgnoreCase("price_max")) {
            SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.max_price), getString(R.string.max_price), filter.getName(), 4, InputType.TYPE_CLASS_NUMBER, new SingleFieldDialog.SinleFieldDialogListener() {
                @Override
                public void fieldCompleted(String field, Parcelable object) {
                    filter.setFilterObject(field);
                    filtersUpdated();
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }
        return false;
    }

    @Override
    public void onSupplementaryItemClick(int section, int position) {
        if(filterObjects.get(position).getKey().equalsIgnoreCase("style_ids")) {
            selectedStyles.clear();
        }
        filterObjects.remove(position);
        filtersUpdated();
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder holder, int actionState) {

    }

    @Override
    public boolean shouldMoveItem(int fromPosition, int toPosition) {
        return true;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swapping the backing list keeps positions in step with the dragged rows, which
        // onItemClick and the presenter both rely on.
        Collections.swap(filterObjects, fromPosition, toPosition);
    }

    /**
     * Pushes the list to the adapter if it exists and sizes the filter area: 135dp for up to two
     * filters, plus 35dp for each one beyond two. Example: five filters give 135 + 35 × 3 = 240dp,
     * with each part converted to pixels separately.
     */
    public void filtersUpdated() {


        if(filterAdapter != null) filterAdapter.updateDataSet(filterObjects);

        if(filterObjects.size() < 3) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getRecsFilters.getLayoutParams();
            params.height = Tools.convertDpToPixel(135);
            getRecsFilters.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getRecsFilters.getLayoutParams();
            params.height = Tools.convertDpToPixel(135) + Tools.convertDpToPixel(35) * (filterObjects.size() - 2);
            getRecsFilters.setLayoutParams(params);
        }

    }
}
