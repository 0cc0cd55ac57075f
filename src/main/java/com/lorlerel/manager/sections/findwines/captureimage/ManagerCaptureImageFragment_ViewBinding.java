/*
 * Connects ManagerCaptureImageFragment's view fields and click methods to the views of its layout,
 * and later undoes that. The constructor looks up each required id, casts it and assigns it to the
 * fragment field, then sets click listeners that call the fragment's methods. It keeps its own
 * references to every clickable view so unbind can remove their listeners. unbind can run only
 * once.
 */
package com.lorlerel.manager.sections.findwines.captureimage;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;

public class ManagerCaptureImageFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Becomes null in unbind, which is what makes a second unbind throw.
   */
  private ManagerCaptureImageFragment target;

  /**
   * Take-picture and flash views have no field in the fragment, so only these references let
   * unbind detach their listeners.
   */
  private View previousPictureView;
  private View multiButtonView;
  private View doneButtonView;
  private View takePictureButtonView;
  private View flashButtonView;

  public ManagerCaptureImageFragment_ViewBinding(final ManagerCaptureImageFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type.
    target.preview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'preview'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.camera_previous_picture_button, "field 'previousPictureButton' and method 'getPictures'");
    target.previousPictureButton = Utils.castView(view, R.id.camera_previous_picture_button, "field 'previousPictureButton'", SimpleDraweeView.class);
    previousPictureView = view;
    // Butterknife's debouncing listener drops quick repeated taps, so one burst of taps triggers
    // getPictures once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getPictures();
      }
    });
    target.labelFrameImageView = Utils.findRequiredViewAsType(source, R.id.camera_label_frame_image_view, "field 'labelFrameImageView'", ImageView.class);
    target.cameraControls = Utils.findRequiredViewAsType(source, R.id.camera_controls, "field 'cameraControls'", RelativeLayout.class);
    target.libraryPreviewImageView = Utils.findRequiredViewAsType(source, R.id.camera_library_preview_imageview, "field 'libraryPreviewImageView'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.camera_multi_button, "field 'multiButton' and method 'multiPressed'");
    target.multiButton = Utils.castView(view, R.id.camera_multi_button, "field 'multiButton'", ImageView.class);
    multiButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.multiPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.done_button, "field 'doneButton' and method 'donePressed'");
    target.doneButton = Utils.castView(view, R.id.done_button, "field 'doneButton'", WRButton.class);
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.donePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_take_picture_button, "method 'takePictureClicked'");
    takePictureButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePictureClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_flash_button, "method 'flashChanged'");
    flashButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is cast to ImageView, so flashChanged gets the flash button itself and
        // reads its selected state.
        target.flashChanged(Utils.castParam(p0, "doClick", 0, "flashChanged", 0, ImageView.class));
      }
    });
  }

  @Override
  public void unbind() {
    ManagerCaptureImageFragment target = this.target;
    // Fails fast on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.previousPictureButton = null;
    target.labelFrameImageView = null;
    target.cameraControls = null;
    target.libraryPreviewImageView = null;
    target.multiButton = null;
    target.doneButton = null;

    previousPictureView.setOnClickListener(null);
    previousPictureView = null;
    multiButtonView.setOnClickListener(null);
    multiButtonView = null;
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    takePictureButtonView.setOnClickListener(null);
    takePictureButtonView = null;
    flashButtonView.setOnClickListener(null);
    flashButtonView = null;

    // The base class is unbound last, after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
