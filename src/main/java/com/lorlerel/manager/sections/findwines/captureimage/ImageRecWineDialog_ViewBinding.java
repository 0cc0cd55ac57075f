/*
 * Connects ImageRecWineDialog to its inflated layout. Each required view is looked up by id, cast
 * to its type and stored in the dialog's public fields, and five views get click listeners that
 * call the matching dialog method. DebouncingOnClickListener ignores rapid repeat taps, so a
 * double tap does not fire a handler twice. unbind reverses all of this and can succeed only once
 * per binding.
 */
package com.lorlerel.manager.sections.findwines.captureimage;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;

public class ImageRecWineDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
    /**
     * Held until unbind, which treats null here as a sign the bindings were already cleared.
     */
    private ImageRecWineDialog target;

    /**
     * The clickable views are kept so unbind can remove their listeners after the dialog's fields
     * are nulled.
     */
    private View cancelButtonView;
    private View vintageButtonView;
    private View wineImageView;
    private View rateWinesView;
    private View submitButtonView;

    public ImageRecWineDialog_ViewBinding(final ImageRecWineDialog target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks the id, naming the field and method in its
        // message, so a missing view fails at bind time and not on the first click.
        view = Utils.findRequiredView(source, R.id.submit_button, "field 'submit_button' and method 'submitClicked'");
        // castView checks that the found view really is a WRButton before it is stored in the
        // field.
        target.submit_button = Utils.castView(view, R.id.submit_button, "field 'submit_button'", WRButton.class);
        submitButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button_irw, "field 'cancel_button_irw' and method 'retakeClicked'");
        target.cancel_button_irw = Utils.castView(view, R.id.cancel_button_irw, "field 'cancel_button_irw'", WRButton.class);
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.retakeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.vintageButton, "field 'vintageButton' and method 'changeVintage'");
        target.vintageButton = Utils.castView(view, R.id.vintageButton, "field 'vintageButton'", WRButton.class);
        vintageButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeVintage();
            }
        });
        view = Utils.findRequiredView(source, R.id.wine_image, "field 'wineImage' and method 'wineImageClicked'");
        target.wineImage = Utils.castView(view, R.id.wine_image, "field 'wineImage'", SimpleDraweeView.class);
        wineImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.wineImageClicked();
            }
        });
        // The two rows have no click handlers, so each is found and cast in a single call.
        target.chooseLL = Utils.findRequiredViewAsType(source, R.id.chooseLL, "field 'chooseLL'", LinearLayout.class);
        target.buttonsLL = Utils.findRequiredViewAsType(source, R.id.buttonsLL, "field 'buttonsLL'", LinearLayout.class);
        // rate_wines is wired to a handler only and has no matching field in the dialog.
        view = Utils.findRequiredView(source, R.id.rate_wines, "method 'rateWinesPressed'");
        rateWinesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rateWinesPressed();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local and nulling the field first means a second unbind reaches the
        // exception instead of clearing twice.
        ImageRecWineDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.submit_button = null;
        target.cancel_button_irw = null;
        target.vintageButton = null;
        target.wineImage = null;
        target.chooseLL = null;
        target.buttonsLL = null;

        // Removing the listeners drops the anonymous classes, which hold references to the dialog.
        submitButtonView.setOnClickListener(null);
        submitButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        vintageButtonView.setOnClickListener(null);
        vintageButtonView = null;
        wineImageView.setOnClickListener(null);
        wineImageView = null;
        rateWinesView.setOnClickListener(null);
        rateWinesView = null;

        // The base binding is cleared last, after this class's own fields and listeners.
        super.unbind();
    }
}
