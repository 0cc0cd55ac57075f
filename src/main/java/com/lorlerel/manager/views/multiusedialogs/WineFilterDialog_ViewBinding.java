/*
 * Connects WineFilterDialog's view fields to the widgets in its inflated layout and releases them
 * again. The constructor looks up each id in the source view and assigns it to the matching field.
 * unbind clears the same fields, so the dialog holds no views once its layout is torn down.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRCheckBox;

public class WineFilterDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
    private WineFilterDialog target;

    /**
     * super runs first so the base class binds its own views. Each lookup below fails with an
     * exception naming the field if the id is missing from source or the view is not of the given
     * type.
     */
    public WineFilterDialog_ViewBinding(WineFilterDialog target, View source) {
        super(target, source);

        this.target = target;

        target.redFilterButton = Utils.findRequiredViewAsType(source, R.id.red_filter_button, "field 'redFilterButton'", WRCheckBox.class);
        target.whiteFilterButton = Utils.findRequiredViewAsType(source, R.id.white_filter_button, "field 'whiteFilterButton'", WRCheckBox.class);
        target.roseFilterButton = Utils.findRequiredViewAsType(source, R.id.rose_filter_button, "field 'roseFilterButton'", WRCheckBox.class);
        target.sparklingFilterButton = Utils.findRequiredViewAsType(source, R.id.sparkling_filter_button, "field 'sparklingFilterButton'", WRCheckBox.class);
        target.fortifiedFilterButton = Utils.findRequiredViewAsType(source, R.id.fortified_filter_button, "field 'fortifiedFilterButton'", WRCheckBox.class);
        target.selectAll1Button = Utils.findRequiredViewAsType(source, R.id.all_filter_button_1, "field 'selectAll1Button'", WRButton.class);

        target.ascending = Utils.findRequiredViewAsType(source, R.id.ascending, "field 'ascending'", WRCheckBox.class);
        target.descending = Utils.findRequiredViewAsType(source, R.id.descending, "field 'descending'", WRCheckBox.class);


        target.grapeButton = Utils.findRequiredViewAsType(source, R.id.grape_button, "field 'grapeButton'", RelativeLayout.class);
        target.regionButton = Utils.findRequiredViewAsType(source, R.id.location_button, "field 'regionButton'", RelativeLayout.class);
        target.priceButton = Utils.findRequiredViewAsType(source, R.id.price_button, "field 'priceButton'", RelativeLayout.class);

        target.closeButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButton'", WRButton.class);
        target.filterButton = Utils.findRequiredViewAsType(source, R.id.filter_button, "field 'filterButton'", WRButton.class);
    }

    @Override
    public void unbind() {
        WineFilterDialog target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // target is cleared before the fields so that the check above catches any later call.
        this.target = null;

        target.redFilterButton = null;
        target.whiteFilterButton = null;
        target.roseFilterButton = null;
        target.sparklingFilterButton = null;
        target.fortifiedFilterButton = null;
        target.selectAll1Button = null;
        target.ascending = null;
        target.descending = null;


        target.grapeButton = null;
        target.regionButton = null;
        target.priceButton = null;

        target.closeButton = null;
        target.filterButton = null;

        // The base class releases its own bindings last, after this class's fields are null.
        super.unbind();
    }
}
