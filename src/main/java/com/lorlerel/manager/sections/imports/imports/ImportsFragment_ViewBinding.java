/*
 * Binds the four view fields of ImportsFragment by id from the inflated view, on top of the
 * bindings made by BaseFragment_ViewBinding, and nulls them again in unbind.
 */
package com.lorlerel.manager.sections.imports.imports;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;

import eu.davidea.fastscroller.FastScroller;

public class ImportsFragment_ViewBinding extends BaseFragment_ViewBinding {
	private ImportsFragment target;

	public ImportsFragment_ViewBinding(ImportsFragment target, View source) {
		super(target, source);

		this.target = target;

		// The findRequired helpers throw with the quoted field name when the id is missing from
		// the layout or the view has another type.
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
		target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
		target.appBarLayout = Utils.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
		target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
	}

	@Override
	public void unbind() {
		ImportsFragment target = this.target;
		// Because target is nulled on the first call, a second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recyclerView = null;
		target.searchView = null;
		target.appBarLayout = null;
		target.fastScroller = null;

		super.unbind();
	}
}
