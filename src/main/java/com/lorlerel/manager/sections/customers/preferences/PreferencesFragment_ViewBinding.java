/*
 * Connects PreferencesFragment's view fields to the views in its layout and disconnects them
 * again; the base class handles the inherited bindings. The constructor looks each view up by id
 * in the source view. unbind clears every field the constructor set and may be called only once.
 */
package com.lorlerel.manager.sections.customers.preferences;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

public class PreferencesFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PreferencesFragment target;

    public PreferencesFragment_ViewBinding(PreferencesFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing or the view has
        // another type, so the layout must contain all five views.
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
        target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
        target.search_results = Utils.findRequiredView(source, R.id.fragment_container, "field 'search_results'");
    }

    @Override
    public void unbind() {
        PreferencesFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tabs = null;
        target.pager = null;
        target.searchView = null;
        target.appBarLayout = null;
        target.search_results = null;

        super.unbind();
    }
}
