/*
 * Binds MultipleChoiceDialog's eleven option buttons and its message view, and routes clicks on
 * the options and on cancel to the dialog's matching methods. Each clickable view is looked up
 * once, cast to its field type where the dialog has a field for it, and kept in its own
 * ...ClickedView field. unbind uses those saved views to remove the click listeners after nulling
 * the dialog's fields. Clicks go through ButterKnife's DebouncingOnClickListener, which drops
 * repeated taps that arrive in quick succession.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class MultipleChoiceDialog_ViewBinding extends BaseDialogFragment_ViewBinding {
  /**
   * Nulled first by unbind; a null value here means the bindings are already cleared.
   */
  private MultipleChoiceDialog target;

  /**
   * Each saved view lets unbind remove the listener it was given; without it, the listener, which
   * holds the dialog, would stay on the view.
   */
  private View option1ClickedView;

  private View option2ClickedView;

  private View option3ClickedView;

  private View option4ClickedView;

  private View option5ClickedView;

  private View option6ClickedView;

  private View option7ClickedView;

  private View option8ClickedView;

  private View option9ClickedView;

  private View option10ClickedView;

  private View option11ClickedView;

  private View cancelClickedView;

  public MultipleChoiceDialog_ViewBinding(final MultipleChoiceDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The error text names both the field and the method, so a missing id points at both bindings
    // at once.
    view = Utils.findRequiredView(source, R.id.option1, "field 'option1' and method 'option1Clicked'");
    // castView throws if the view found for this id is not a WRButton.
    target.option1 = Utils.castView(view, R.id.option1, "field 'option1'", WRButton.class);
    option1ClickedView = view;
    // The anonymous listener keeps a reference to the final target parameter, which is why unbind
    // has to detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option2, "field 'option2' and method 'option2Clicked'");
    target.option2 = Utils.castView(view, R.id.option2, "field 'option2'", WRButton.class);
    option2ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option3, "field 'option3' and method 'option3Clicked'");
    target.option3 = Utils.castView(view, R.id.option3, "field 'option3'", WRButton.class);
    option3ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option3Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option4, "field 'option4' and method 'option4Clicked'");
    target.option4 = Utils.castView(view, R.id.option4, "field 'option4'", WRButton.class);
    option4ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option4Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option5, "field 'option5' and method 'option5Clicked'");
    target.option5 = Utils.castView(view, R.id.option5, "field 'option5'", WRButton.class);
    option5ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option5Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option6, "field 'option6' and method 'option6Clicked'");
    target.option6 = Utils.castView(view, R.id.option6, "field 'option6'", WRButton.class);
    option6ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option6Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option7, "field 'option7' and method 'option7Clicked'");
    target.option7 = Utils.castView(view, R.id.option7, "field 'option7'", WRButton.class);
    option7ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option7Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option8, "field 'option8' and method 'option8Clicked'");
    target.option8 = Utils.castView(view, R.id.option8, "field 'option8'", WRButton.class);
    option8ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option8Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option9, "field 'option9' and method 'option9Clicked'");
    target.option9 = Utils.castView(view, R.id.option9, "field 'option9'", WRButton.class);
    option9ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option9Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option10, "field 'option10' and method 'option10Clicked'");
    target.option10 = Utils.castView(view, R.id.option10, "field 'option10'", WRButton.class);
    option10ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option10Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.option11, "field 'option11' and method 'option11Clicked'");
    target.option11 = Utils.castView(view, R.id.option11, "field 'option11'", WRButton.class);
    option11ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.option11Clicked();
      }
    });
    // The message view has no click binding, so only the field is assigned and no view is saved.
    target.messageTV = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageTV'", WRTextView.class);
    // Cancel has no field in the dialog; only its click method is bound, so the view is kept just
    // in cancelClickedView.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancelClicked'");
    cancelClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MultipleChoiceDialog target = this.target;
    // A second unbind call fails here instead of dereferencing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the dialog's fields lets the views be released while the dialog object lives on.
    target.option1 = null;
    target.option2 = null;
    target.option3 = null;
    target.option4 = null;
    target.option5 = null;
    target.option6 = null;
    target.option7 = null;
    target.option8 = null;
    target.option9 = null;
    target.option10 = null;
    target.option11 = null;
    target.messageTV = null;

    // Removing each listener cuts the link from the view back to the dialog through the anonymous
    // listener; the saved reference is then dropped.
    option1ClickedView.setOnClickListener(null);
    option1ClickedView = null;
    option2ClickedView.setOnClickListener(null);
    option2ClickedView = null;
    option3ClickedView.setOnClickListener(null);
    option3ClickedView = null;
    option4ClickedView.setOnClickListener(null);
    option4ClickedView = null;
    option5ClickedView.setOnClickListener(null);
    option5ClickedView = null;
    option6ClickedView.setOnClickListener(null);
    option6ClickedView = null;
    option7ClickedView.setOnClickListener(null);
    option7ClickedView = null;
    option8ClickedView.setOnClickListener(null);
    option8ClickedView = null;
    option9ClickedView.setOnClickListener(null);
    option9ClickedView = null;
    option10ClickedView.setOnClickListener(null);
    option10ClickedView = null;
    option11ClickedView.setOnClickListener(null);
    option11ClickedView = null;
    // Cancel is detached like the options, even though the dialog has no field for it.
    cancelClickedView.setOnClickListener(null);
    cancelClickedView = null;

    // The base class unbinds last, after this class has cleared everything it set up.
    super.unbind();
  }
}
