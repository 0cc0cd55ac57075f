/*
 * Connects CreateImportFragment's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each view by id, stores it in the matching fragment field, and puts
 * debounced listeners on the four clickable views that call the fragment's handler methods. unbind
 * reverses this: it clears the fields and listeners so the fragment stops referring to the views.
 * It may be called only once.
 */
package com.lorlerel.manager.sections.imports.createimport;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;

public class CreateImportFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Null after unbind; that is how a second unbind is detected.
   */
  private CreateImportFragment target;

  /**
   * The clickable views are kept here only so unbind can remove their listeners.
   */
  private View view7f080437;

  private View view7f0800c6;

  private View view7f0804a4;

  private View view7f0800c5;

  public CreateImportFragment_ViewBinding(final CreateImportFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing view makes the lookup throw, using this description in the error message.
    view = Utils.findRequiredView(source, R.id.submit_import_button, "field 'submit_import_button' and method 'submitImportClicked'");
    target.submit_import_button = Utils.castView(view, R.id.submit_import_button, "field 'submit_import_button'", WRButton.class);
    view7f080437 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap cannot submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitImportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_button, "field 'upload_button' and method 'uploadClicked'");
    target.upload_button = Utils.castView(view, R.id.upload_button, "field 'upload_button'", WRButton.class);
    view7f0804a4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_upload_button, "field 'cancel_upload_button' and method 'cancelUploadClicked'");
    target.cancel_upload_button = Utils.castView(view, R.id.cancel_upload_button, "field 'cancel_upload_button'", ImageView.class);
    view7f0800c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelUploadClicked();
      }
    });
    // These views have no click handler, so they are only looked up and cast.
    target.collectionSelector = Utils.findRequiredViewAsType(source, R.id.collectionSelector, "field 'collectionSelector'", WRButtonView.class);
    target.importName = Utils.findRequiredViewAsType(source, R.id.importName, "field 'importName'", WRInputView.class);
    target.headings = Utils.findRequiredViewAsType(source, R.id.headings, "field 'headings'", WRCheckBox.class);
    target.vintages = Utils.findRequiredViewAsType(source, R.id.vintages, "field 'vintages'", WRCheckBox.class);
    target.matchColumnsLL = Utils.findRequiredViewAsType(source, R.id.matchColumnsLL, "field 'matchColumnsLL'", LinearLayout.class);
    target.partOneLL = Utils.findRequiredViewAsType(source, R.id.partOneLL, "field 'partOneLL'", LinearLayout.class);
    // The cancel button has a handler but no field, so it is only kept locally for unbinding.
    view = Utils.findRequiredView(source, R.id.cancel_import_button, "method 'cancelImportClicked'");
    view7f0800c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelImportClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CreateImportFragment target = this.target;
    // Clearing target before anything else makes any later unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the fragment holds no views after its view is torn down.
    target.submit_import_button = null;
    target.upload_button = null;
    target.cancel_upload_button = null;
    target.collectionSelector = null;
    target.importName = null;
    target.headings = null;
    target.vintages = null;
    target.matchColumnsLL = null;
    target.partOneLL = null;

    // The listeners capture the fragment, so they are removed to release it.
    view7f080437.setOnClickListener(null);
    view7f080437 = null;
    view7f0804a4.setOnClickListener(null);
    view7f0804a4 = null;
    view7f0800c6.setOnClickListener(null);
    view7f0800c6 = null;
    view7f0800c5.setOnClickListener(null);
    view7f0800c5 = null;

    super.unbind();
  }
}
