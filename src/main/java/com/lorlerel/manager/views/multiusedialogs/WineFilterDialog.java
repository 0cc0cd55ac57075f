/*
 * Shows a dialog where the user picks which wine colors to keep and which field and direction to
 * sort by, then hands the result back through FilterListener. newInstance packs the starting
 * WineSortType and its colors into the arguments, getDataFromIntent reads them back, and
 * setupLayout wires the widgets and replays the saved choice onto them. The five color checkboxes
 * keep the colors set in step with their state. The grape, region and price buttons act as a group
 * where at most one is selected, and each button's state is held in its view tag. Pressing the
 * filter button writes the direction and colors into sortBy and passes it to the listener.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.models.WineSortType;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRCheckBox;

import java.util.ArrayList;
import java.util.HashSet;

public class WineFilterDialog extends BaseDialogFragment
{

    /**
     * Receives the edited sort object once, when the filter button is pressed; the close button
     * calls nothing.
     */
    public interface FilterListener
    {
        void filterAndSort(WineSortType sortType);
    }

    @BindView(R.id.red_filter_button)
    public WRCheckBox redFilterButton;
    @BindView(R.id.white_filter_button)
    public WRCheckBox whiteFilterButton;
    @BindView(R.id.rose_filter_button)
    public WRCheckBox roseFilterButton;
    @BindView(R.id.sparkling_filter_button)
    public WRCheckBox sparklingFilterButton;
    @BindView(R.id.fortified_filter_button)
    public WRCheckBox fortifiedFilterButton;
    @BindView(R.id.all_filter_button_1)
    public WRButton selectAll1Button;

    @BindView(R.id.ascending)
    public WRCheckBox ascending;
    @BindView(R.id.descending)
    public WRCheckBox descending;


    @BindView(R.id.grape_button)
    public RelativeLayout grapeButton;
    @BindView(R.id.location_button)
    public RelativeLayout regionButton;
    @BindView(R.id.price_button)
    public RelativeLayout priceButton;

    @BindView(R.id.close_button)
    public WRButton closeButton;

    @BindView(R.id.filter_button)
    public WRButton filterButton;

    private FilterListener filterListener;

    /**
     * Color keys the user wants kept; each key matches one checkbox, and the listeners below add
     * or remove it as that box changes. The rosé key carries an accent, so every add, remove and
     * contains must use the same spelling.
     */
    private HashSet<String> colors;

    /**
     * The current sort type and direction
     */
    private WineSortType sortBy;


    /**
     * Builds the dialog for a starting sort; sortBy must not be null because its colors are read
     * at once. The listener goes straight into a field because a Bundle cannot carry it. The
     * colors are copied into an ArrayList because that is the list type putStringArrayList takes.
     */
    public static WineFilterDialog newInstance(WineSortType sortBy, FilterListener filterListener)
    {
        WineFilterDialog filterDialog = new WineFilterDialog();

        filterDialog.filterListener = filterListener;

        Bundle bundle = new Bundle();
        // With no colors on the sort, no list goes into the bundle, and setupLayout later falls
        // back to all five colors.
        if (sortBy.getColors() != null)
            bundle.putStringArrayList("colors", new ArrayList<>(sortBy.getColors()));
        bundle.putSerializable("sortBy", sortBy);
        bundle.putBoolean("inCollection", true);
        filterDialog.setArguments(bundle);

        return filterDialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_wine_filter, container);
    }

    @Override
    public void getDataFromIntent()
    {
        super.getDataFromIntent();

        // The listener is not in the arguments, so a recreated dialog takes it from its host.
        if (filterListener == null && getParentFragment() instanceof FilterListener)
        {
            filterListener = (FilterListener) getParentFragment();
        }

        // setupLayout dereferences sortBy without a check, so this read must happen before it and
        // the argument must be present.
        sortBy = (WineSortType) getArguments().getSerializable("sortBy");

        // A stored list that is empty still yields an empty, non-null set here, so the all-colors
        // default in setupLayout is skipped and the dialog starts with no color in the set.
        if (getArguments().get("colors") != null)
        {
            colors = new HashSet<>(getArguments().getStringArrayList("colors"));
        }
    }


    @Override
    public void setupLayout()
    {
        super.setupLayout();

        // Null only when the arguments had no colors; then every color starts included.
        if (colors == null)
        {
            colors = new HashSet<>();
            colors.add("red");
            colors.add("rosé");
            colors.add("fortified");
            colors.add("white");
            colors.add("sparkling");
        }

        // These two listeners keep exactly one direction checked: checking one unchecks the other,
        // and unchecking one checks the other. The chain stops because a CompoundButton does not
        // call its listener when setChecked leaves the state unchanged.
        ascending.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    descending.setChecked(false);
                else
                    descending.setChecked(true);
            }
        });

        descending.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    ascending.setChecked(false);
                else
                    ascending.setChecked(true);
            }
        });

        // Each color box mirrors its state into the colors set and then refreshes the select-all
        // label, so the set and the boxes agree after every change, including changes made from
        // code.
        redFilterButton.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if(isChecked)
            {
                colors.add("red");
            }
            else
            {
                colors.remove("red");

            }
            handleSelectAll1Text();
        });

        whiteFilterButton.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if(isChecked)
            {
                colors.add("white");
            }
            else
            {
                colors.remove("white");
            }
            handleSelectAll1Text();
        });

        roseFilterButton.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if(isChecked)
            {
                colors.add("rosé");
            }
            else
            {
                colors.remove("rosé");
            }
            handleSelectAll1Text();
        });

        sparklingFilterButton.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if(isChecked)
            {
                colors.add("sparkling");

            }
            else
            {
                colors.remove("sparkling");
            }
            handleSelectAll1Text();
        });
        fortifiedFilterButton.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if(isChecked)
            {
                colors.add("fortified");
            }
            else
            {
                colors.remove("fortified");
            }

            handleSelectAll1Text();
        });

        // Toggles all five boxes as one: if every box is checked they are all cleared, otherwise
        // all are checked. For example, with only red and white checked, a press checks the other
        // three, their listeners add those keys, and the label becomes deselect all.
        selectAll1Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (areAll1Checked())
                {
                    redFilterButton.setChecked(false);
                    whiteFilterButton.setChecked(false);
                    roseFilterButton.setChecked(false);
                    sparklingFilterButton.setChecked(false);
                    fortifiedFilterButton.setChecked(false);
                    handleSelectAll1Text();
                }
                else
                {
                    redFilterButton.setChecked(true);
                    whiteFilterButton.setChecked(true);
                    roseFilterButton.setChecked(true);
                    sparklingFilterButton.setChecked(true);
                    fortifiedFilterButton.setChecked(true);
                    handleSelectAll1Text();
                }
            }
        });

        // Pushes the starting set onto the boxes; their listeners are already attached, so each
        // call also re-adds its key, which leaves the set unchanged, and updates the label.
        if (colors.contains("red"))
            redFilterButton.setChecked(true);
        if (colors.contains("white"))
            whiteFilterButton.setChecked(true);
        if (colors.contains("rosé"))
            roseFilterButton.setChecked(true);
        if (colors.contains("sparkling"))
            sparklingFilterButton.setChecked(true);
        if (colors.contains("fortified"))
            fortifiedFilterButton.setChecked(true);

        // The tags hold each sort button's selected state and must be set before any click below,
        // because the handler unboxes getTag to boolean and a null tag would throw a
        // NullPointerException.
        regionButton.setTag(false);
        priceButton.setTag(false);
        grapeButton.setTag(false);

        // One handler for the three sort buttons: a press selects that button and clears the other
        // two, while a press on the button that is already selected clears all three and falls
        // back to GROUP. Every press also resets the direction to ascending.
        View.OnClickListener sortButtonOnclicked = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switch (view.getId())
                {
                    case R.id.grape_button:
                    {
                        boolean currentlySelected = (boolean) grapeButton.getTag();
                        ascending.setChecked(true);

                        setLocationButtonState(false);
                        setPriceButtonState(false);
                        setGrapeButtonState(!currentlySelected);

                        // currentlySelected was read before the state was flipped, so true here
                        // means the user pressed the active button to turn it off.
                        if (currentlySelected)
                        {
                            returnToDefault();
                        } else
                        {
                            sortBy = WineSortType.GRAPE;
                        }
                        break;
                    }

                    case R.id.location_button:
                    {
                        boolean currentlySelected = (boolean) regionButton.getTag();
                        ascending.setChecked(true);

                        setLocationButtonState(!currentlySelected);
                        setPriceButtonState(false);
                        setGrapeButtonState(false);

                        if (currentlySelected)
                        {
                            returnToDefault();
                        } else
                        {
                            sortBy = WineSortType.REGION;
                        }
                        break;
                    }

                    case R.id.price_button:
                    {
                        boolean currentlySelected = (boolean) priceButton.getTag();
                        ascending.setChecked(true);

                        setLocationButtonState(false);
                        setPriceButtonState(!currentlySelected);
                        setGrapeButtonState(false);

                        if (currentlySelected)
                        {
                            returnToDefault();
                        } else
                        {
                            sortBy = WineSortType.PRICE;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Swapping a background drawable can replace a view's padding with the drawable's
                // own, so the 10 dp padding is set again on all three buttons after every press.
                int padding = Tools.convertDpToPixel(10);
                grapeButton.setPadding(padding, padding, padding, padding);
                priceButton.setPadding(padding, padding, padding, padding);
                regionButton.setPadding(padding, padding, padding, padding);

                handleSelectAll1Text();
            }
        };

        grapeButton.setOnClickListener(sortButtonOnclicked);
        regionButton.setOnClickListener(sortButtonOnclicked);
        priceButton.setOnClickListener(sortButtonOnclicked);


        View.OnClickListener dialogButtonClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                switch (view.getId())
                {
                    case R.id.close_button:
                        dismiss();
                        break;
                    case R.id.filter_button:
                        // The sort object is filled in after dismiss. The direction is read from
                        // the ascending box alone, which works because the two boxes are kept
                        // opposite.
                        dismiss();
                        sortBy.setAscending(ascending.isChecked());
                        sortBy.setColors(colors);
                        if (filterListener != null)
                            filterListener.filterAndSort(sortBy);
                        break;
                }

            }
        };

        closeButton.setOnClickListener(dialogButtonClickListener);
        filterButton.setOnClickListener(dialogButtonClickListener);


        // Replays the saved sort field by clicking its button; because the tags were just set to
        // false, the click selects that button and sets sortBy to the same value. GROUP, or any
        // other value, clicks nothing and leaves all three buttons unselected.
        if (sortBy == WineSortType.REGION)
            regionButton.performClick();
        else if (sortBy == WineSortType.GRAPE)
            grapeButton.performClick();
        else if (sortBy == WineSortType.PRICE)
            priceButton.performClick();

        //restore the sort direction, since the clicks above reset it to ascending
        if (sortBy.isAscending())
        {
            ascending.setChecked(true);
            descending.setChecked(false);
        } else
        {
            ascending.setChecked(false);
            descending.setChecked(true);
        }

    }

    /**
     * Clears the field sort: sortBy becomes GROUP, all three sort buttons show as unselected, and
     * the direction goes back to ascending.
     */
    public void returnToDefault()
    {
        sortBy = WineSortType.GROUP;

        setLocationButtonState(false);
        setPriceButtonState(false);
        setGrapeButtonState(false);
        ascending.setChecked(true);
    }


    /**
     * Records the price button's selected state in its tag, which the click handler reads back,
     * and swaps its background and icon to match. The button's first child must be an ImageView,
     * or the cast throws a ClassCastException.
     */
    public void setPriceButtonState(boolean state)
    {
        priceButton.setTag(state);
        priceButton.setBackgroundResource(state ? R.drawable.background_option_left_selected : R.drawable.background_option_left_selector);

        if (state)
            ((ImageView) priceButton.getChildAt(0)).setImageResource(R.drawable.ic_filter_price_white);
        else
            ((ImageView) priceButton.getChildAt(0)).setImageResource(R.drawable.ic_filter_price_black);
    }

    /**
     * Same scheme as setPriceButtonState for the grape button, with the center background
     * variants.
     */
    public void setGrapeButtonState(boolean state)
    {
        grapeButton.setTag(state);
        grapeButton.setBackgroundResource(state ? R.drawable.background_option_center_selected : R.drawable.background_option_center_selector);

        if (state)
            ((ImageView) grapeButton.getChildAt(0)).setImageResource(R.drawable.ic_filter_grape_white);
        else
            ((ImageView) grapeButton.getChildAt(0)).setImageResource(R.drawable.ic_filter_grape_black);

    }

    /**
     * Same scheme for the region button, which uses the location icons and the right-hand
     * background variants.
     */
    public void setLocationButtonState(boolean state)
    {
        regionButton.setTag(state);
        regionButton.setBackgroundResource(state ? R.drawable.background_option_right_selected : R.drawable.background_option_right_selector);

        if (state)
            ((ImageView) regionButton.getChildAt(0)).setImageResource(R.drawable.ic_filter_location_white);
        else
            ((ImageView) regionButton.getChildAt(0)).setImageResource(R.drawable.ic_filter_location_black);

    }

    /**
     * Shows deselect all when every color box is checked and select all otherwise, matching what
     * the next select-all press will do.
     */
    public void handleSelectAll1Text()
    {
        if (areAll1Checked())
        {
            selectAll1Button.setText(getString(R.string.deselect_all));
        }
        else
        {
            selectAll1Button.setText(getString(R.string.select_all));
        }
    }

    /**
     * True only when all five color boxes are checked; any single unchecked box makes it false.
     */
    public boolean areAll1Checked()
    {
        return redFilterButton.isChecked() &&
                whiteFilterButton.isChecked() &&
                roseFilterButton.isChecked() &&
                sparklingFilterButton.isChecked() &&
                fortifiedFilterButton.isChecked();
    }
}
