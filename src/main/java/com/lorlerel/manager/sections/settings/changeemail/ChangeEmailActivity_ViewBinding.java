/*
 * Wires ChangeEmailActivity's bound fields and its save click to the views in its layout, and
 * undoes that wiring in unbind. The constructor looks each id up under the given root view,
 * assigns the activity's public fields, and installs a click listener that calls save. unbind
 * clears the same fields and the listener, and may be called only once.
 */
package com.lorlerel.manager.sections.settings.changeemail;

import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRInputView;

public class ChangeEmailActivity_ViewBinding
    extends BaseActivity_ViewBinding {
    private ChangeEmailActivity target;

    /**
     * Kept separately so unbind can detach the click listener after the activity's field has been
     * nulled.
     */
    private View saveButtonView;

    public ChangeEmailActivity_ViewBinding(ChangeEmailActivity target) {
        // With no root given, lookups search the whole window decor view.
        this(target, target.getWindow().getDecorView());
    }

    public ChangeEmailActivity_ViewBinding(final ChangeEmailActivity target, View source) {
        // The base binding runs before this class binds its own fields.
        super(target, source);

        this.target = target;

        // Lookup throws if the id is missing from the layout or the view is of another type.
        target.emailInputView = Utils.findRequiredViewAsType(source, R.id.email_input_view, "field 'emailInputView'", WRInputView.class);
        target.emailUpdateCheckBox = Utils.findRequiredViewAsType(source, R.id.email_update_check_box, "field 'emailUpdateCheckBox'", CheckBox.class);

        View view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'save'");
        target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", WRButton.class);
        saveButtonView = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // processed, so a double tap calls save once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.save();
            }
        });
    }

    @Override
    public void unbind() {
        ChangeEmailActivity target = this.target;

        // A second unbind throws rather than silently clearing fields that are already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.emailInputView = null;
        target.emailUpdateCheckBox = null;
        target.saveButton = null;

        saveButtonView.setOnClickListener(null);
        saveButtonView = null;

        super.unbind();
    }
}
