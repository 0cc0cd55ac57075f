/*
 * Connects ChangeInfoActivity's six input and picker fields and its update button to the views in
 * the layout, and releases them in unbind. The constructor looks each id up under the root view
 * and stores the typed views in the activity's public fields. It also hooks the update button's
 * click to updateButtonClicked. unbind clears the fields and the click listener, and throws if
 * called twice.
 */
package com.lorlerel.manager.sections.settings.changeinfo;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;

public class ChangeInfoActivity_ViewBinding
    extends BaseActivity_ViewBinding {
    private ChangeInfoActivity target;

    /**
     * Held so unbind can remove the click listener after the activity's field has been nulled.
     */
    private View updateButtonView;

    public ChangeInfoActivity_ViewBinding(ChangeInfoActivity target) {
        // With no root given, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public ChangeInfoActivity_ViewBinding(final ChangeInfoActivity target, View source) {
        // The base binding runs first, before this class's fields are bound.
        super(target, source);

        this.target = target;

        // Each lookup throws if its id is missing from the layout or the view has another type, so
        // the layout must define all seven ids.
        target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.first_name_input_view, "field 'firstNameEditText'", WRInputView.class);
        target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.last_name_input_view, "field 'lastNameEditText'", WRInputView.class);
        target.zipcodeEditText = Utils.findRequiredViewAsType(source, R.id.zipcode_input_view, "field 'zipcodeEditText'", WRInputView.class);
        target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_edittext, "field 'countrySpinner'", WRButtonView.class);
        target.birthYearSpinner = Utils.findRequiredViewAsType(source, R.id.birth_year_edittext, "field 'birthYearSpinner'", WRButtonView.class);
        target.genderSpinner = Utils.findRequiredViewAsType(source, R.id.gender_edittext, "field 'genderSpinner'", WRButtonView.class);

        // Looked up once as a plain View so the same object serves as both the field and the click
        // source.
        View view = Utils.findRequiredView(source, R.id.update_button, "field 'updateButton' and method 'updateButtonClicked'");
        target.updateButton = Utils.castView(view, R.id.update_button, "field 'updateButton'", WRButton.class);
        updateButtonView = view;
        // Debouncing drops a click that arrives before the previous one has been processed, so a
        // double tap sends one update.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.updateButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ChangeInfoActivity target = this.target;

        // A second call throws instead of clearing already-null fields.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields, so any later call sees the binding as already released.
        this.target = null;

        target.firstNameEditText = null;
        target.lastNameEditText = null;
        target.zipcodeEditText = null;
        target.countrySpinner = null;
        target.birthYearSpinner = null;
        target.genderSpinner = null;
        target.updateButton = null;

        // Removing the listener stops the button from calling back into the activity after
        // release.
        updateButtonView.setOnClickListener(null);
        updateButtonView = null;

        super.unbind();
    }
}
