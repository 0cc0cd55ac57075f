/*
 * Connects the three view fields of an ImportRow.ViewHolder to their views in a row layout, and
 * clears them again on unbind.
 */
package com.lorlerel.manager.models;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRTextView;

public class ImportRow$ViewHolder_ViewBinding implements Unbinder {
    private ImportRow.ViewHolder target;

    public ImportRow$ViewHolder_ViewBinding(ImportRow.ViewHolder target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
        target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", WRTextView.class);
        target.trash = Utils.findRequiredViewAsType(source, R.id.trash, "field 'trash'", ImageView.class);
    }

    @Override
    public void unbind() {
        ImportRow.ViewHolder target = this.target;
        // A second unbind finds the target already null and throws here, so each binding can be
        // cleared only once; the holder's fields are nulled only after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.number = null;
        target.trash = null;
    }
}
