/*
 * Connects EditDetailsFragment's annotated fields to views found in the source view, and routes
 * clicks on the three tab buttons, save and cancel to the fragment's handlers. Every lookup is
 * required: a missing view, or one of the wrong class, makes construction throw, and the quoted
 * field and method names are used in the message. unbind nulls every field and listener again and
 * may be called only once.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail.editdetails;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRTextView;

public class EditDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Cleared in unbind; a null value marks the bindings as already released.
     */
    private EditDetailsFragment target;

    /**
     * Kept only so unbind can remove the click listeners; the save and cancel views have no
     * matching fragment field.
     */
    private View priceButtonView;
    private View quantityButtonView;
    private View binButtonView;
    private View saveButtonView;
    private View cancelButtonView;

    public EditDetailsFragment_ViewBinding(final EditDetailsFragment target, View source) {
        // The base class binds the fields that BaseFragment itself declares before this class
        // binds its own.
        super(target, source);

        this.target = target;

        // The quoted text such as "field 'll1'" only names the target in the exception thrown when
        // the view is absent.
        target.priceLayout = Utils.findRequiredViewAsType(source, R.id.ll1, "field 'll1'", LinearLayout.class);
        target.quantityLayout = Utils.findRequiredViewAsType(source, R.id.ll2, "field 'll2'", LinearLayout.class);
        target.binLayout = Utils.findRequiredViewAsType(source, R.id.ll3, "field 'll3'", LinearLayout.class);
        // One lookup serves both the field and the click handler, and castView then checks that
        // the view is a RelativeLayout.
        priceButtonView = Utils.findRequiredView(source, R.id.price_button, "field 'priceButton' and method 'priceClicked'");
        target.priceButton = Utils.castView(priceButtonView, R.id.price_button, "field 'priceButton'", RelativeLayout.class);
        // DebouncingOnClickListener ignores a click that comes too soon after another, so a fast
        // double tap runs priceClicked once.
        priceButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.priceClicked();
            }
        });
        quantityButtonView = Utils.findRequiredView(source, R.id.quantity_button, "field 'quantityButton' and method 'quantityClicked'");
        target.quantityButton = Utils.castView(quantityButtonView, R.id.quantity_button, "field 'quantityButton'", RelativeLayout.class);
        quantityButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.quantityClicked();
            }
        });
        binButtonView = Utils.findRequiredView(source, R.id.bin_button, "field 'binButton' and method 'binClicked'");
        target.binButton = Utils.castView(binButtonView, R.id.bin_button, "field 'binButton'", RelativeLayout.class);
        binButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.binClicked();
            }
        });
        // All twelve inputs must exist in fragment_edit_details; adding a field to the fragment
        // needs a matching line here and in unbind.
        target.tastePrice = Utils.findRequiredViewAsType(source, R.id.tp, "field 'tp'", WRInputView.class);
        target.glassPrice = Utils.findRequiredViewAsType(source, R.id.gp, "field 'gp'", WRInputView.class);
        target.carafePrice = Utils.findRequiredViewAsType(source, R.id.cp, "field 'cp'", WRInputView.class);
        target.halfBottlePrice = Utils.findRequiredViewAsType(source, R.id.hp, "field 'hp'", WRInputView.class);
        target.bottlePrice = Utils.findRequiredViewAsType(source, R.id.bp, "field 'bp'", WRInputView.class);
        target.magnumPrice = Utils.findRequiredViewAsType(source, R.id.mp, "field 'mp'", WRInputView.class);
        target.halfBottleCount = Utils.findRequiredViewAsType(source, R.id.hq, "field 'hq'", WRInputView.class);
        target.bottleCount = Utils.findRequiredViewAsType(source, R.id.bq, "field 'bq'", WRInputView.class);
        target.magnumCount = Utils.findRequiredViewAsType(source, R.id.mq, "field 'mq'", WRInputView.class);
        target.halfBottleBin = Utils.findRequiredViewAsType(source, R.id.hb, "field 'hb'", WRInputView.class);
        target.bottleBin = Utils.findRequiredViewAsType(source, R.id.bb, "field 'bb'", WRInputView.class);
        target.magnumBin = Utils.findRequiredViewAsType(source, R.id.mb, "field 'mb'", WRInputView.class);
        target.price_text = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'price_text'", WRTextView.class);
        target.quantity_text = Utils.findRequiredViewAsType(source, R.id.quantity_text, "field 'quantity_text'", WRTextView.class);
        target.bin_text = Utils.findRequiredViewAsType(source, R.id.bin_text, "field 'bin_text'", WRTextView.class);
        // Save and cancel are bound for clicks only; the fragment never keeps a reference to these
        // views.
        saveButtonView = Utils.findRequiredView(source, R.id.save_button, "method 'saveClicked'");
        saveButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.saveClicked();
            }
        });
        // Routes to cancelClicked, which closes the screen without saving.
        cancelButtonView = Utils.findRequiredView(source, R.id.cancel_button_ed, "method 'cancelClicked'");
        cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.cancelClicked();
            }
        });

    }

    @Override
    public void unbind() {
        EditDetailsFragment target = this.target;
        // A second unbind fails fast here instead of dereferencing views that were already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields so that any later call sees the bindings as released.
        this.target = null;

        // Nulling the fields keeps the fragment from holding views after its view hierarchy is
        // gone.
        target.priceLayout = null;
        target.quantityLayout = null;
        target.binLayout = null;
        target.priceButton = null;
        target.quantityButton = null;
        target.binButton = null;
        target.tastePrice = null;
        target.glassPrice = null;
        target.carafePrice = null;
        target.halfBottlePrice = null;
        target.bottlePrice = null;
        target.magnumPrice = null;
        target.halfBottleCount = null;
        target.bottleCount = null;
        target.magnumCount = null;
        target.halfBottleBin = null;
        target.bottleBin = null;
        target.magnumBin = null;
        target.price_text = null;
        target.quantity_text = null;
        target.bin_text = null;

        // Listeners are removed as well, so a view that outlives the binding no longer calls into
        // the fragment.
        priceButtonView.setOnClickListener(null);
        priceButtonView = null;
        quantityButtonView.setOnClickListener(null);
        quantityButtonView = null;
        binButtonView.setOnClickListener(null);
        binButtonView = null;
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;

        // The base class releases its own bindings last, after this subclass has cleared its
        // fields.
        super.unbind();
    }
}
