/*
 * Attaches the removable row view of a RecsFilter row to its ViewHolder and clears it on unbind. A
 * second unbind throws, because the constructor's target has already been nulled.
 */
package com.lorlerel.manager.models;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.views.WRRemovableRL;

public class RecsFilter$ViewHolder_ViewBinding implements Unbinder {
    private RecsFilter.ViewHolder target;

    public RecsFilter$ViewHolder_ViewBinding(RecsFilter.ViewHolder target, View source) {
        this.target = target;

        target.removableRL = Utils.findRequiredViewAsType(source, R.id.removableRL, "field 'removableRL'", WRRemovableRL.class);
    }

    @Override
    public void unbind() {
        RecsFilter.ViewHolder target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.removableRL = null;
    }
}
