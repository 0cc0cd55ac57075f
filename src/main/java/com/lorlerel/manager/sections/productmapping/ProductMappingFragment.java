/*
 * Lets the user search product lookups and re-point a lookup at a different wine and vintage.
 * Typing in the search box is debounced by a one-second timer, and then the presenter is asked for
 * lookups in normal mode, or for wines when the selection panel is visible (change mode). A lookup
 * row's supplementary actions open its landing URL, refresh it, or enter change mode, which stores
 * the lookup in productMappingSelected. In change mode, tapping a wine opens a vintage-year
 * dialog, and itemSelected then hands the lookup and wine to the presenter's changeWine. The
 * presenter is rebuilt in onViewCreated, detached in onDestroy, and answers through swapData,
 * refreshSuccess and changeSuccess.
 */
package com.lorlerel.manager.sections.productmapping;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.ProductMapping;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/*
Screen to map products to the correct wine.
 */
public class ProductMappingFragment extends BaseFragment implements ProductMappingMvpView, FlexibleAdapter.OnItemClickListener, BaseAdapter.SupplementaryOnItemClickListener, SelectItemDialog.SelectItemDialogListener {
    // BINDINGS
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.search_view)
    protected EditText searchView;
    @BindView(R.id.appBarLayout)
    protected View appBarLayout;
    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;
    @BindView(R.id.my_selection)
    protected LinearLayout mySelection;
    @BindView(R.id.your_name)
    public WRTextView your_name;
    @BindView(R.id.your_price)
    public WRTextView your_price;
    @BindView(R.id.your_image)
    public SimpleDraweeView your_image;

    // CLASS VARS
    private ProductMappingPresenter productMappingPresenter;
    private BaseAdapter adapter;
    private HomeInterface homeInterface;
    private CountDownTimer countDownTimer;
    private ProductMapping productMappingSelected;

    // CLASS METHODS
    @OnClick(R.id.cancel_change_wine)
    public void cancelChangeWine() {
        // Returns to lookup-search mode. The order matters: the panel is hidden before the text is
        // cleared, so any later search goes to searchLookups again.
        searchView.setHint(getString(R.string.search_for_products));
        mySelection.setVisibility(View.GONE);
        // Puts back the "no results" layout, which change mode removed by passing null.
        adapter.setEmpty(emptyLayout);
        // Clearing the text fires afterTextChanged with an empty box, which cancels any pending
        // search timer and clears the list.
        searchView.setText("");
        // With the selection cleared, itemSelected has no lookup to change until change mode is
        // entered again.
        productMappingSelected = null;
    }

    // FRAGMENT METHODS
    public static ProductMappingFragment newInstance() {
        // The arguments bundle is empty. No values are needed to build this screen.
        ProductMappingFragment fragment = new ProductMappingFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_product_mapping, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // This fragment is passed as both the row-click listener and the supplementary-action
        // listener.
        adapter = new BaseAdapter(emptyLayout, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        adapter.handleSearchBarScrolling(linearLayoutManager, appBarLayout);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Any touch on the list hides the keyboard. Returning false lets the touch still reach
        // scrolling and row clicks.
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        adapter.setFastScroller(fastScroller);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // FILTER LIST AS TYPING TAKES PLACE
            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke cancels the pending timer. If "mer" is typed quickly, the timers
                // for "m" and "me" are cancelled, and only "mer" is searched one second after the
                // last key.
                if (countDownTimer != null) countDownTimer.cancel();
                // An empty box clears the list at once and sends no request.
                if (searchView.getText().length() == 0) {
                    adapter.clearDataSet();
                } else {
                    // The timer lasts 1000 ms and ticks every 500 ms. The ticks do nothing, so
                    // only onFinish matters.
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // The timer can finish after the fragment is gone, so the presenter is
                            // only called while the fragment is added.
                            if (isAdded()) {
                                // The mode is decided by the panel's visibility when the timer
                                // finishes, and the text is read at that moment, not when it was
                                // typed.
                                if (mySelection.getVisibility() == View.VISIBLE) {
                                    productMappingPresenter.searchWines(searchView.getText().toString());
                                } else {
                                    productMappingPresenter.searchLookups(searchView.getText().toString());
                                }
                            }
                        }
                    }.start();
                }
            }
        });
        // The search key only hides the keyboard, because the watcher already runs the search.
        // Returning true consumes the action.
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });
        emptyText.setText(getString(R.string.no_results_found));
        emptyButton.setText(getString(R.string.clear_search));
        // SHOW EMPTY SCREEN DURING LOAD
        emptyLayout.setVisibility(View.VISIBLE);
        // DISABLE SHADOW UNDERNEATH APP BAR
        toggleToolbarDivider(false);
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();

        // Clearing the text lets the watcher empty the list.
        searchView.setText("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the view is created again on the same fragment instance, the old presenter is
        // detached before a new one is bound to this view.
        if (productMappingPresenter != null) {
            productMappingPresenter.detachView();
        }
        productMappingPresenter = new ProductMappingPresenter(this);
    }

    /**
     * Results are dropped if the box was emptied while the request ran, so a late reply can't
     * refill a list that was cleared.
     */
    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> results) {
        // CHECK TEXT HAS BEEN ENTERED
        if (searchView.getText().length() > 0) {
            // UPDATE LIST
            if (isAdded())
                adapter.updateDataSet(results);
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Only Wine rows react to a plain click. Those appear only after a wine search in change
        // mode, and lookup rows use the supplementary actions instead.
        IFlexible item = adapter.getItem(position);
        if (item instanceof Wine) {
            Wine wine = (Wine) item;

            // SETUP LIST OF VINTAGE YEARS
            ArrayList<String> years = new ArrayList<>();
            // The first choice is the upper-cased non-vintage label, followed by 100 years
            // counting down. If the current year is Y, the list is the label, Y, Y-1, … Y-99,
            // which is 101 entries.
            years.add(getContext().getString(R.string.nonvintage).toUpperCase());
            int currentYear = new GregorianCalendar().get(GregorianCalendar.YEAR);
            for (int year = currentYear; year > currentYear - 100; year--) {
                years.add(String.valueOf(year));
            }

            // This fragment is the dialog's listener, so the chosen wine and year string come back
            // through itemSelected.
            SelectItemDialog dialog = SelectItemDialog.newInstance(wine, null, years, ProductMappingFragment.this, null, false, false);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (productMappingPresenter != null) productMappingPresenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the host activity is told it is in the product-mapping
        // state. This is skipped if the host doesn't implement HomeInterface.
        if (homeInterface != null)
            homeInterface.homeStateChanged(HomeState.PRODUCT_MAPPING);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only if it implements HomeInterface, and the reference is dropped in
        // onDetach.
        if (context instanceof HomeInterface) {
            homeInterface = (HomeInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }

    @Override
    public void onSupplementaryItemClick(int actionIdentifier, int position) {
        IFlexible item = adapter.getItem(position);
        if (item instanceof ProductMapping) {
            ProductMapping productMapping = (ProductMapping) item;

            // LINK
            if (actionIdentifier == 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(productMapping.getLanding_url()));
                startActivity(intent);
            }
            // REFRESH
            else if (actionIdentifier == 1) {
                // The lookup's current wine is passed along so the presenter can reattach it to
                // the refreshed lookup.
                productMappingPresenter.refreshLookup(productMapping.getId(), productMapping.getWine());
            }
            // CHANGE PRODUCT
            else {
                your_name.setText(productMapping.getWine_name());
                your_price.setText(productMapping.getBottle_price());
                // Shows the lookup's image at 94×125 dp, with the wine_grid drawable as the
                // placeholder.
                Tools.showImage(your_image, productMapping.getImage_url(), R.drawable.wine_grid, Tools.convertDpToPixel(94), Tools.convertDpToPixel(125));

                searchView.setHint(getString(R.string.search_for_wines));
                mySelection.setVisibility(View.VISIBLE);
                // Change mode shows no empty layout. Clearing the text empties the list, and the
                // next search goes to searchWines because the panel is now visible.
                adapter.setEmpty(null);
                searchView.setText("");
                // Remembered for itemSelected, which passes it to changeWine.
                productMappingSelected = productMapping;
            }
        }
    }

    @Override
    public void refreshSuccess(ProductMapping productMapping) {
        adapter.updateItem(productMapping);
    }

    @Override
    public void itemSelected(Parcelable item, String vintageString) {
        // The cast relies on the dialog having been created with a Wine in onItemClick.
        Wine wine = (Wine) item;
        // The wine's vintages are replaced by a single vintage for the chosen year. The presenter
        // reads that year through getMostRecentVintage.
        wine.getVintages().clear();
        Vintage vintage = new Vintage(wine.getId(), Tools.getVintageIntFromString(vintageString));
        vintage.setWine(wine);
        wine.addVintage(vintage);
        productMappingPresenter.changeWine(productMappingSelected, wine);
    }

    @Override
    public void changeSuccess() {
        // Returns to lookup mode before confirming the change with a snackbar.
        cancelChangeWine();
        showSnackBar(getString(R.string.wine_changed_successfully));
    }
}
