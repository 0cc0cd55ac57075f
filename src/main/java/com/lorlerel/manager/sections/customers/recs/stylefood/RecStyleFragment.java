/*
 * Lets the user pick and rank recommended styles for a wine type and customer using two lists. The
 * top list holds the chosen styles in order, and the bottom list holds the remaining
 * recommendations, filtered by the search box. Arguments from newInstance are read back in
 * getDataFromIntent, and setupLayout fills the top list from selectedStyles. The presenter built
 * in onViewCreated fetches recommendations that arrive in getStylesSuccess for the bottom list.
 * Tapping a bottom row moves it to the end of the top list, while swiping or tapping the extra
 * control on a top row moves it back to the head of the bottom list. Every move edits
 * selectedStyles together with both adapters, tablesUpdated then resizes the top list and
 * refreshes the count, and Done returns selectedStyles as the activity result.
 */
package com.lorlerel.manager.sections.customers.recs.stylefood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.WineType;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextShortDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;

public class RecStyleFragment extends BaseFragment implements FlexibleAdapter.OnItemMoveListener, FlexibleAdapter.OnItemSwipeListener, BaseAdapter.SupplementaryOnItemClickListener, RecStyleMvpView {
    @BindView(R.id.topTable)
    public RecyclerView topTable;
    @BindView(R.id.bottomTable)
    public RecyclerView bottomTable;
    @BindView(R.id.stylesCount)
    public WRTextView stylesCount;
    @BindView(R.id.search_view)
    protected EditText searchView;

    /**
     * Passed to setVariation so the shared BaseAdapter can tell the two lists apart.
     */
    public static int VARIATION_TOP = 0;
    public static int VARIATION_BOTTOM = 1;

    /**
     * Receives clicks from the bottom list, kept apart from the fragment's own listener methods,
     * which serve the top list.
     */
    private RecStyleObject recStyleObject = new RecStyleObject();

    private WineType wineType;
    private Customer customer;
    /**
     * Chosen styles in display order; each move edits it in step with the top adapter so list
     * positions index it directly.
     */
    private ArrayList<PreferenceStyle> selectedStyles;

    private BaseAdapter topAdapter;
    private BaseAdapter bottomAdapter;

    private RecStylePresenter presenter;

    /**
     * Empty constructor
     */
    public RecStyleFragment() {
    }

    /**
     * Create a new instance of this fragment
     *
     * @return A new instance of this fragment
     */
    public static RecStyleFragment newInstance(WineType wineType, ArrayList<PreferenceStyle> selectedStyles, Customer customer) {
        // Packs the arguments under the same keys getDataFromIntent reads back, so the keys in
        // both places must stay identical.
        RecStyleFragment styleFoodFragment = new RecStyleFragment();
        Bundle args = new Bundle();
        args.putSerializable("wineType", wineType);
        args.putParcelableArrayList("selectedStyles", selectedStyles);
        args.putParcelable("customer", customer);
        styleFoodFragment.setArguments(args);
        return styleFoodFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rec_style, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter's constructor shows the progress indicator and starts the fetch at once;
        // results come back through getStylesSuccess.
        presenter = new RecStylePresenter(wineType, customer, this);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        wineType = (WineType) getArguments().getSerializable("wineType");
        selectedStyles = getArguments().getParcelableArrayList("selectedStyles");
        customer = getArguments().getParcelable("customer");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();


        // Top list: the fragment itself receives moves, swipes and supplementary clicks, and rows
        // can be reordered by handle drag or long press.
        topAdapter = new BaseAdapter(this, this);
        LinearLayoutManager linearLayoutManagerTop = new LinearLayoutManager(getActivity());
        topTable.setLayoutManager(linearLayoutManagerTop);

        VerticalSpaceItemDecoration itemDecorationTop = new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.padding_outside));
        topTable.addItemDecoration(itemDecorationTop);
        topTable.setAdapter(topAdapter);
        topAdapter.setSwipeEnabled(true);
        topAdapter.setVariation(VARIATION_TOP);
        topAdapter.setHandleDragEnabled(true);
        topAdapter.setLongPressDragEnabled(true);

        topTable.setHasFixedSize(true);
        // Returning false hides the keyboard without consuming the touch, so scrolling, dragging
        // and swiping still work.
        topTable.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });

        // The adapter gets its own copy of the list, so every change must be applied to both
        // selectedStyles and the adapter.
        topAdapter.updateDataSet(new ArrayList<>(selectedStyles));

        // Bottom list: clicks go to recStyleObject, and its rows are filled later by
        // getStylesSuccess.
        bottomAdapter = new BaseAdapter(recStyleObject);
        bottomAdapter.setVariation(VARIATION_BOTTOM);
        LinearLayoutManager linearLayoutManagerBottom = new LinearLayoutManager(getActivity());
        bottomTable.setLayoutManager(linearLayoutManagerBottom);

        VerticalSpaceItemDecoration itemDecorationBottom = new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.padding_outside));
        bottomTable.addItemDecoration(itemDecorationBottom);
        bottomTable.setAdapter(bottomAdapter);

        bottomTable.setHasFixedSize(true);
        bottomTable.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters the bottom list, so setting the text to empty after a move
                // also clears the filter.
                bottomAdapter.setFilter(s.toString());
            }
        });

        // The search key only hides the keyboard, since filtering already follows each keystroke;
        // other actions return false and keep their default handling.
        searchView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Tools.hideKeyboard(searchView);
                handled = true;
            }
            return handled;
        });

        // Sizes the top list and sets the count for the initial selection.
        tablesUpdated();
    }

    @OnClick(R.id.done_button)
    public void doneClicked() {
        // The caller reads the ordered choice from the "selectedStyles" extra of the result.
        Intent i = new Intent();
        i.putExtra("selectedStyles", selectedStyles);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    @Override
    public void onSupplementaryItemClick(int section, int position) {
        // Same outcome as a swipe: the style leaves the top list and goes to the head of the
        // bottom list. The position indexes selectedStyles because both are kept in the same
        // order.
        PreferenceStyle preferenceStyle = selectedStyles.get(position);
        selectedStyles.remove(position);
        topAdapter.removeFromAdapter(position);
        bottomAdapter.addToAdapter(0, preferenceStyle);
        // Clearing the search removes any filter so the returned style is visible at the head.
        searchView.setText("");
        tablesUpdated();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Mirrors each drag step in selectedStyles so the returned order matches the screen;
        // shouldMoveItem allows every move.
        Collections.swap(selectedStyles, fromPosition, toPosition);
    }

    @Override
    public boolean shouldMoveItem(int fromPosition, int toPosition) {
        return true;
    }

    @Override
    public void onItemSwipe(int position, int direction) {
        PreferenceStyle preferenceStyle = selectedStyles.get(position);
        selectedStyles.remove(position);
        topAdapter.removeFromAdapter(position);
        bottomAdapter.addToAdapter(0, preferenceStyle);
        searchView.setText("");
        tablesUpdated();
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

    }

    /**
     * Click handler for the bottom list, acting on the fragment's lists and adapters.
     */
    private class RecStyleObject implements FlexibleAdapter.OnItemClickListener, BaseAdapter.SupplementaryOnItemClickListener {

        @Override
        public boolean onItemClick(View view, int position) {
            // The item is read from the bottom adapter by position, so the position refers to the
            // currently filtered rows.
            IFlexible item = bottomAdapter.getItem(position);
            if (item instanceof PreferenceStyle) {
                PreferenceStyle preferenceStyle = (PreferenceStyle) item;
                // Appended to the end of both selectedStyles and the top list, keeping the two
                // aligned.
                selectedStyles.add(preferenceStyle);
                topAdapter.addToAdapter(preferenceStyle);
                bottomAdapter.removeFromAdapter(position);

                bottomTable.scrollToPosition(0);
                tablesUpdated();
            }

            return false;
        }

        @Override
        public void onSupplementaryItemClick(int section, int position) {
            IFlexible item = bottomAdapter.getItem(position);
            if (item instanceof PreferenceStyle) {
                PreferenceStyle preferenceStyle = (PreferenceStyle) item;
                // Shows the style's name with its description in a short dialog.
                DisplayTextShortDialog dialog = DisplayTextShortDialog.newInstance(preferenceStyle.getName(), preferenceStyle.getStyle().getDescription());
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }
        }
    }


    @Override
    public void getStylesSuccess(ArrayList<PreferenceStyle> recommendations) {
        // Drops styles already chosen, by PreferenceStyle equality, so no style appears in both
        // lists.
        recommendations.removeAll(selectedStyles);
        bottomAdapter.updateDataSet(recommendations);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is created only in onViewCreated, so it may still be null here.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Gives the top list 65dp per chosen style plus 10dp, capped at half the screen height. With
     * 65dp at 195px and a 1920px screen, 3 styles give 585 < 960, so the height is 585 + 30 =
     * 615px; 5 styles give 975, so the height is capped to 960.
     */
    public void tablesUpdated() {
        if (selectedStyles.size() * Tools.convertDpToPixel(65) < (Tools.getScreenHeight() / 2)) {
            final ViewGroup.LayoutParams layoutParams = topTable.getLayoutParams();
            layoutParams.height = selectedStyles.size() * Tools.convertDpToPixel(65) + Tools.convertDpToPixel(10);
            topTable.setLayoutParams(layoutParams);
        } else {
            final ViewGroup.LayoutParams layoutParams = topTable.getLayoutParams();
            layoutParams.height = Tools.getScreenHeight() / 2;
            topTable.setLayoutParams(layoutParams);
        }

        bottomAdapter.notifyDataSetChanged();
        topAdapter.notifyDataSetChanged();

        stylesCount.setText(selectedStyles.size() + " " + getString(R.string.style_selected));

        // Scrolls to the last row so a newly added style is visible.
        topTable.scrollToPosition(selectedStyles.size() - 1);
    }
}
