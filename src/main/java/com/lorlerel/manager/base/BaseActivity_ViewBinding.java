/*
 * Connects BaseActivity's public view fields to views found under a source view, by default the
 * window's decor view, and sends empty_button clicks to emptyButtonClicked through a debouncing
 * listener. Each lookup tolerates a missing id and leaves that field null. unbind clears every
 * field and the click listener, and may be called only once.
 */
package com.lorlerel.manager.base;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;

public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View emptyButtonView;

    public BaseActivity_ViewBinding(BaseActivity target) {
        // The decor view holds the whole window, including the content view.
        this(target, target.getWindow().getDecorView());
    }

    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        // Plain findViewById with no type check; null when the id is absent.
        target.loadingView = source.findViewById(R.id.loadingView);
        target.loadingViewSDV = Utils.findOptionalViewAsType(source, R.id.loadingViewSDV, "field 'loadingViewSDV'", SimpleDraweeView.class);
        target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.title = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'title'", TextView.class);
        target.emptyLayout = source.findViewById(R.id.empty_layout);
        target.emptyText = Utils.findOptionalViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
        target.toolbarDivider = source.findViewById(R.id.toolbar_divider);
        View view = source.findViewById(R.id.empty_button);
        // Casting a missing view gives null rather than throwing.
        target.emptyButton = Utils.castView(view, R.id.empty_button, "field 'emptyButton'", Button.class);
        if (view != null) {
            emptyButtonView = view;
            // Repeat clicks that come in quick succession are dropped.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.emptyButtonClicked();
                }
            });
        }
    }

    @Override
    public void unbind() {
        BaseActivity target = this.target;
        // A second unbind throws, because the first has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingView = null;
        target.loadingViewSDV = null;
        target.toolbar = null;
        target.title = null;
        target.emptyLayout = null;
        target.emptyText = null;
        target.toolbarDivider = null;
        target.emptyButton = null;

        if (emptyButtonView != null) {
            emptyButtonView.setOnClickListener(null);
            emptyButtonView = null;
        }
    }
}
