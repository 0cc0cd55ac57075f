/*
 * Connects the dialog's layout to its fields and click handlers, and removes that wiring again.
 * The constructor looks up each required view by id, stores it in the dialog's field and attaches
 * a click listener that calls the matching handler. unbind reverses this and may run only once per
 * binding.
 */
package com.lorlerel.manager.sections.customers.preferences.preferencestyle;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

public class PreferenceStyleDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  private PreferenceStyleDialog target;

  private View conflictsView;

  private View suggestionsView;

  private View recsView;

  public PreferenceStyleDialog_ViewBinding(PreferenceStyleDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.textView = Utils.findRequiredViewAsType(source, R.id.dialog_text, "field 'textView'", WRTextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'titleTextView'", WRTextView.class);
    // The conflicts view is both a field and a click target, so it is found once, cast to
    // LinearLayout for the field and kept in conflictsView so its listener can be cleared later.
    view = Utils.findRequiredView(source, R.id.conflicts, "field 'conflicts' and method 'conflictsClicked'");
    target.conflicts = Utils.castView(view, R.id.conflicts, "field 'conflicts'", LinearLayout.class);
    conflictsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.conflictsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.suggestions, "field 'suggestions' and method 'suggestionsClicked'");
    target.suggestions = Utils.castView(view, R.id.suggestions, "field 'suggestions'", LinearLayout.class);
    suggestionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.suggestionsClicked();
      }
    });
    // The recs view has no field on the dialog; it is kept here only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.recs, "method 'recsClicked'");
    recsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PreferenceStyleDialog target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.titleTextView = null;
    target.conflicts = null;
    target.suggestions = null;

    // Removing the listeners stops the views from holding callbacks that lead back to the dialog.
    conflictsView.setOnClickListener(null);
    conflictsView = null;
    suggestionsView.setOnClickListener(null);
    suggestionsView = null;
    recsView.setOnClickListener(null);
    recsView = null;

    super.unbind();
  }
}
