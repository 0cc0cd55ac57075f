/*
 * Connects GetRecsFragment's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each required view by id, casts it into the fragment's fields, and gives
 * the type button and add-filter view debounced listeners that call typeButtonClicked and
 * addFilterPressed. unbind reverses this, clearing the fields and listeners before delegating to
 * the base binding.
 */
package com.lorlerel.manager.sections.customers.recs;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;

public class GetRecsFragment_ViewBinding extends BaseFragment_ViewBinding {

    private GetRecsFragment target;

    /**
     * Kept so unbind can detach the listener it set.
     */
    private View typeButtonClickView;

    private View addFilterClickView;

    public GetRecsFragment_ViewBinding(final GetRecsFragment target, View source) {
        super(target, source);
        this.target = target;

        View typeClickView = Utils.findRequiredView(source, R.id.type_button_view, "field 'typeButtonView' and method 'typeButtonClicked'");
        target.typeButtonView = Utils.castView(typeClickView, R.id.type_button_view, "field 'typeButtonView'", WRButton.class);
        typeButtonClickView = typeClickView;
        typeClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.typeButtonClicked();
            }
        });
        target.getRecsButton = Utils.findRequiredViewAsType(source, R.id.get_recs, "field 'getRecsButton'", WRButton.class);
        target.wholeRL = Utils.findRequiredView(source, R.id.wholeRL, "field 'wholeRL'");
        target.filterTable = Utils.findRequiredViewAsType(source, R.id.filterTable, "field 'filterTable'", RecyclerView.class);
        target.getRecsFilters = Utils.findRequiredViewAsType(source, R.id.getRecsFilters, "field 'getRecsFilters'", LinearLayout.class);

        View addClickView = Utils.findRequiredView(source, R.id.addFilter, "method 'addFilterPressed'");
        addFilterClickView = addClickView;
        addClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addFilterPressed();
            }
        });
    }

    @Override
    public void unbind() {
        GetRecsFragment target = this.target;
        // A second unbind fails loudly because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.typeButtonView = null;
        target.getRecsButton = null;
        target.wholeRL = null;
        target.filterTable = null;
        target.getRecsFilters = null;

        // Dropping the listeners releases their references to the fragment.
        typeButtonClickView.setOnClickListener(null);
        typeButtonClickView = null;
        addFilterClickView.setOnClickListener(null);
        addFilterClickView = null;

        super.unbind();
    }
}
