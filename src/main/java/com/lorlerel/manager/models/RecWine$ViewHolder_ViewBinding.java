/*
 * Attaches the five views of a RecWine row to a RecWine.ViewHolder and later detaches them. The
 * constructor finds each view by id in source and stores it in the matching holder field; unbind
 * nulls the same fields.
 */
package com.lorlerel.manager.models;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class RecWine$ViewHolder_ViewBinding implements Unbinder {
    private RecWine.ViewHolder target;

    public RecWine$ViewHolder_ViewBinding(RecWine.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is of another class; the string
        // names the field in that error.
        target.wineImageView = Utils.findRequiredViewAsType(source, R.id.wine_image, "field 'wineImageView'", SimpleDraweeView.class);
        target.priceView = Utils.findRequiredViewAsType(source, R.id.price_view, "field 'priceView'", WRTextView.class);
        target.regionTextView = Utils.findRequiredViewAsType(source, R.id.region, "field 'regionTextView'", WRTextView.class);
        target.grapeTextView = Utils.findRequiredViewAsType(source, R.id.grape, "field 'grapeTextView'", WRTextView.class);
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTextView'", WRTextView.class);
    }

    @Override
    public void unbind() {
        RecWine.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a second unbind fails the null check above.
        this.target = null;

        target.wineImageView = null;
        target.priceView = null;
        target.regionTextView = null;
        target.grapeTextView = null;
        target.nameTextView = null;
    }
}
