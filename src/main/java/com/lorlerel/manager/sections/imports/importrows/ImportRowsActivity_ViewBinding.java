/*
 * Connects ImportRowsActivity's pager and tab-strip fields to the views in its layout, after the
 * base class has bound its own views. unbind clears the two fields and then defers to the base
 * class. A second unbind throws.
 */
package com.lorlerel.manager.sections.imports.importrows;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

public class ImportRowsActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ImportRowsActivity target;

    public ImportRowsActivity_ViewBinding(ImportRowsActivity target) {
        // With no explicit root, views are looked up under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public ImportRowsActivity_ViewBinding(ImportRowsActivity target, View source) {
        super(target, source);

        this.target = target;

        // A missing or wrongly typed view fails here, and the quoted field name is used in the
        // error.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
    }

    @Override
    public void unbind() {
        ImportRowsActivity target = this.target;
        // The target is cleared before the fields, so a repeated unbind fails immediately.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.tabs = null;

        super.unbind();
    }
}
