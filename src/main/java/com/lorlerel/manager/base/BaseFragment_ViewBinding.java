/*
 * Binding class for BaseFragment. It looks up each of the nine view fields in the created view,
 * leaving a field null when the layout lacks that view, and wires the empty button to
 * emptyButtonClicked. unbind reverses both steps and may run only once.
 */
package com.lorlerel.manager.base;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;

public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    /**
     * Kept so unbind can detach the click listener it set.
     */
    private View emptyButtonView;

    @UiThread
    public BaseFragment_ViewBinding(final BaseFragment target, View source) {
        this.target = target;

        target.loadingView = source.findViewById(R.id.loadingView);
        target.loadingViewSDV = Utils.findOptionalViewAsType(source, R.id.loadingViewSDV, "field 'loadingViewSDV'", SimpleDraweeView.class);
        target.swipeRefreshLayout = Utils.findOptionalViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.emptyLayout = source.findViewById(R.id.empty_layout);
        target.emptyText = Utils.findOptionalViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
        // castView accepts a null view, so a layout without the button leaves emptyButton null and
        // skips the listener.
        View view = source.findViewById(R.id.empty_button);
        target.emptyButton = Utils.castView(view, R.id.empty_button, "field 'emptyButton'", Button.class);
        if (view != null) {
            emptyButtonView = view;
            // DebouncingOnClickListener drops clicks that follow another too closely, so a quick
            // double tap calls emptyButtonClicked once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view1) {
                    target.emptyButtonClicked();
                }
            });
        }
        target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbarDivider = source.findViewById(R.id.toolbar_divider);
        target.title = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'title'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BaseFragment target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingView = null;
        target.loadingViewSDV = null;
        target.swipeRefreshLayout = null;
        target.emptyLayout = null;
        target.emptyText = null;
        target.emptyButton = null;
        target.toolbar = null;
        target.toolbarDivider = null;
        target.title = null;

        // Removing the listener drops its reference to the fragment.
        if (emptyButtonView != null) {
            emptyButtonView.setOnClickListener(null);
            emptyButtonView = null;
        }
    }
}
