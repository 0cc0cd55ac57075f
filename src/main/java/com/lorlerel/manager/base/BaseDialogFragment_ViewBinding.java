/*
 * Binding class for BaseDialogFragment. It fills the two loading-overlay fields from the view tree
 * and clears them on unbind; both lookups leave the field null when the layout lacks the view.
 */
package com.lorlerel.manager.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;

public class BaseDialogFragment_ViewBinding implements Unbinder {
    private BaseDialogFragment target;

    @UiThread
    public BaseDialogFragment_ViewBinding(BaseDialogFragment target, View source) {
        this.target = target;

        target.loadingView = source.findViewById(R.id.loadingView);
        target.loadingViewSDV = Utils.findOptionalViewAsType(source, R.id.loadingViewSDV, "field 'loadingViewSDV'", SimpleDraweeView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BaseDialogFragment target = this.target;
        // A second unbind throws, so each binding can be unbound only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingView = null;
        target.loadingViewSDV = null;
    }
}
