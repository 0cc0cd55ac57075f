/*
 * Hosts one of two pickers, the style list or the food list, chosen by the boolean "style" extra,
 * and sets the matching title. getDataFromIntent reads every extra. The style fragment gets the
 * wine type, selected styles and customer, while the food fragment gets the wine type, ignores,
 * editing id and customer. onCreate branches on style right after super.onCreate, so the fields
 * must be filled by then.
 */
package com.lorlerel.manager.sections.customers.recs.stylefood;

import android.os.Bundle;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.WineType;

import java.util.ArrayList;

public class StyleFoodActivity extends BaseActivity {
    private boolean style;
    private WineType wineType;
    private ArrayList<String> ignores;
    private long editingId;
    private ArrayList<PreferenceStyle> selectedStyles;
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            if (style) {
                addStyleFragment();
            } else {
                addFoodFragment();
            }
        }
    }

    @Override
    public void setContentView() {
        super.setContentView();

        setContentView(R.layout.activity_style_food);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        toggleToolbarDivider(false);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        // getExtras must not be null, and a missing "style" extra reads as false, which opens the
        // food picker.
        style = getIntent().getExtras().getBoolean("style");
        wineType = (WineType) getIntent().getExtras().getSerializable("wineType");
        ignores = getIntent().getExtras().getStringArrayList("ignores");
        editingId = getIntent().getExtras().getLong("editingId");
        selectedStyles = getIntent().getExtras().getParcelableArrayList("selectedStyles");
        customer = getIntent().getExtras().getParcelable("customer");
    }

    private void addStyleFragment() {
        title.setText(getString(R.string.choose_styles));

        RecStyleFragment recStyleFragment = RecStyleFragment.newInstance(wineType, selectedStyles, customer);
        // replace removes whatever the container already holds; commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, recStyleFragment).commitAllowingStateLoss();
    }

    private void addFoodFragment() {
        title.setText(getString(R.string.choose_food));

        // ignores and editingId are used only by this food picker, and selectedStyles only by the
        // style picker.
        RecFoodFragment recFoodFragment = RecFoodFragment.newInstance(wineType, ignores, editingId, customer);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, recFoodFragment).commitAllowingStateLoss();
    }
}
