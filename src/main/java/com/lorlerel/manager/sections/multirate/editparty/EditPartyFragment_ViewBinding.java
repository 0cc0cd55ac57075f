/*
 * Connects EditPartyFragment's annotated fields and click handlers to views in the inflated
 * layout, and undoes this on unbind. The constructor looks up each view by id, failing with the
 * quoted field or method name if it is missing or of the wrong type. Save and cancel are wired
 * through debouncing listeners that call saveClicked and cancelClicked. unbind clears the
 * fragment's view fields and the listeners, then runs the base binding's cleanup.
 */
package com.lorlerel.manager.sections.multirate.editparty;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;

public class EditPartyFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Set to null by unbind; a null here marks bindings that were already cleared.
     */
    private EditPartyFragment target;

    /**
     * Kept so unbind can remove the click listeners it set.
     */
    private View saveButton;
    private View cancelButton;

    public EditPartyFragment_ViewBinding(final EditPartyFragment target, View source) {
        super(target, source);

        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name_input_view, "field 'name'", WRInputView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description_input_view, "field 'description'", WRInputView.class);
        target.scheduled = Utils.findRequiredViewAsType(source, R.id.scheduled_checkbox, "field 'scheduled'", WRCheckBox.class);
        target.resTime = Utils.findRequiredViewAsType(source, R.id.reservation_time, "field 'resTime'", WRButtonView.class);
        target.resDate = Utils.findRequiredViewAsType(source, R.id.reservation_date, "field 'resDate'", WRButtonView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.customers_rv, "field 'recyclerView'", RecyclerView.class);

        saveButton = Utils.findRequiredView(source, R.id.save_button, "method 'saveClicked'");
        // The debouncing listener drops rapid repeated taps, so a double tap does not trigger
        // saveClicked twice.
        saveButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveClicked();
            }
        });
        cancelButton = Utils.findRequiredView(source, R.id.ep_cancel_button, "method 'cancelClicked'");
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelClicked();
            }
        });
    }

    @Override
    public void unbind() {
        EditPartyFragment target = this.target;
        // A second unbind fails here instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.description = null;
        target.scheduled = null;
        target.resTime = null;
        target.resDate = null;
        target.recyclerView = null;

        saveButton.setOnClickListener(null);
        saveButton = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;

        // The base binding is cleared last, after this class's own fields.
        super.unbind();
    }
}
