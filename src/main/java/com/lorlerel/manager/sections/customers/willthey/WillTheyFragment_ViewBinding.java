/*
 * Binds the recycler view, search field and app bar of the inflated layout into the fragment's
 * fields, after the base binding has run. unbind nulls those fields and the target before calling
 * the base unbind, so a second unbind throws IllegalStateException.
 */
package com.lorlerel.manager.sections.customers.willthey;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

public class WillTheyFragment_ViewBinding extends BaseFragment_ViewBinding {
    private WillTheyFragment target;

    public WillTheyFragment_ViewBinding(WillTheyFragment target, View source) {
        super(target, source);
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    }

    @Override
    public void unbind() {
        WillTheyFragment target = this.target;
        // The target being null marks an earlier unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.searchView = null;
        target.appBarLayout = null;

        // The fragment's own fields are cleared before the base class clears its fields.
        super.unbind();
    }
}
