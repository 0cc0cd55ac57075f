/*
 * Connects ParametersDialog to its layout. The constructor looks up the name and value views and
 * routes the save and cancel buttons to onSaveClicked and onCancelClicked through debouncing click
 * listeners. unbind reverses all of this and may run only once.
 */
package com.lorlerel.manager.sections.customers.parameters;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;

public class ParametersDialog_ViewBinding extends BaseDialogFragment_ViewBinding {

    private ParametersDialog target;

    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    private View view7f0803e1;
    private View view7f0800ba;

    public ParametersDialog_ViewBinding(ParametersDialog target, View source) {
        super(target, source);

        this.target = target;

        // Required lookups fail at bind time, naming the field, if the id is missing or the view
        // has the wrong type.
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRButtonView.class);
        target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", WRInputView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.save_button_ct, "method 'onSaveClicked'");
        view7f0803e1 = view;
        // A debouncing listener drops rapid repeat taps, so one burst of clicks saves once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button_ct, "method 'onCancelClicked'");
        view7f0800ba = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ParametersDialog target = this.target;
        // A second unbind throws, because target was nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.value = null;

        // Detaches the click listeners so the buttons stop calling into a released dialog.
        view7f0803e1.setOnClickListener(null);
        view7f0803e1 = null;
        view7f0800ba.setOnClickListener(null);
        view7f0800ba = null;

        super.unbind();
    }
}
