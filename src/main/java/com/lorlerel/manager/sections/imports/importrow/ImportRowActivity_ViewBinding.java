/*
 * Binds the pager view of ImportRowActivity by its id on top of the base activity bindings, and
 * clears it again on unbind.
 */
package com.lorlerel.manager.sections.imports.importrow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;

public class ImportRowActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ImportRowActivity target;

    public ImportRowActivity_ViewBinding(ImportRowActivity target) {
        // Without a source view, views are looked up in the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public ImportRowActivity_ViewBinding(ImportRowActivity target, View source) {
        super(target, source);

        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ImportRowActivity target = this.target;
        // A second unbind fails here, because the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;

        super.unbind();
    }
}
