/*
 * Connects ProfileActivity to its layout by filling the four view fields by ID and attaching click
 * listeners to the ten option views. Each listener calls the matching handler on the activity.
 * Every clickable view is kept in its own field so unbind can remove its listener. The fields and
 * target are cleared in unbind, which can run only once, and the base class binding handles
 * BaseActivity's own views.
 */
package com.lorlerel.manager.sections.customers.profile;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

public class ProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ProfileActivity target;
    private View historyView;
    private View historyTextView;
    private View tagsView;
    private View tagsTextView;
    private View preferencesView;
    private View preferencesTextView;
    private View recsView;
    private View recsTextView;
    private View willTheyView;
    private View willTheyTextView;

    public ProfileActivity_ViewBinding(ProfileActivity target) {
        // Uses the window's decor view as the root, so lookups search the whole activity content.
        this(target, target.getWindow().getDecorView());
    }

    public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup throws if the ID is missing or, for typed lookups, the view has
        // another type; the quoted text names the field or method in that error message.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", WRTextView.class);
        target.uid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uid'", WRTextView.class);
        target.optionsLL = Utils.findRequiredViewAsType(source, R.id.optionsLL, "field 'optionsLL'", LinearLayout.class);
        // One local is reused for every click view; after each lookup its value is copied into the
        // matching field so it is not lost when the local is reused.
        View view;
        view = Utils.findRequiredView(source, R.id.history, "method 'historyClicked'");
        historyView = view;
        // DebouncingOnClickListener ignores repeated clicks delivered before the main thread has
        // processed the first, so a double tap opens only one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.historyClicked();
            }
        });
        // Labels and icons get separate listeners that call separate handlers; the activity makes
        // each label handler forward to its icon handler.
        view = Utils.findRequiredView(source, R.id.historyText, "method 'historyTextClicked'");
        historyTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.historyTextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tags, "method 'tagsClicked'");
        tagsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tagsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tagsText, "method 'tagsTextClicked'");
        tagsTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tagsTextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.preferences, "method 'preferencesClicked'");
        preferencesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.preferencesClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.preferencesText, "method 'preferencesTextClicked'");
        preferencesTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.preferencesTextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.recs, "method 'recsClicked'");
        recsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.recsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.recsText, "method 'recsTextClicked'");
        recsTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.recsTextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.willThey, "method 'willTheyClicked'");
        willTheyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.willTheyClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.willTheyText, "method 'willTheyTextClicked'");
        willTheyTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.willTheyTextClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ProfileActivity target = this.target;
        // target doubles as the bound flag: a second unbind finds it null and throws.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields lets the activity's views be collected, and later access to them
        // fails fast instead of touching stale views.
        target.avatar = null;
        target.name = null;
        target.uid = null;
        target.optionsLL = null;

        // Each listener is removed before its view reference is dropped, so the views stop holding
        // the anonymous listeners, which capture target.
        historyView.setOnClickListener(null);
        historyView = null;
        historyTextView.setOnClickListener(null);
        historyTextView = null;
        tagsView.setOnClickListener(null);
        tagsView = null;
        tagsTextView.setOnClickListener(null);
        tagsTextView = null;
        preferencesView.setOnClickListener(null);
        preferencesView = null;
        preferencesTextView.setOnClickListener(null);
        preferencesTextView = null;
        recsView.setOnClickListener(null);
        recsView = null;
        recsTextView.setOnClickListener(null);
        recsTextView = null;
        willTheyView.setOnClickListener(null);
        willTheyView = null;
        willTheyTextView.setOnClickListener(null);
        willTheyTextView = null;

        // The base bindings are cleared last, after all fields of this class.
        super.unbind();
    }
}
