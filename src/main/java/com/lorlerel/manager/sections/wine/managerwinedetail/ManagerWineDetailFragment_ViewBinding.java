/*
 * Binds the layout's views to the fragment's fields and sends clicks on seven views to the
 * fragment's handler methods. The constructor looks up each id in source and assigns the view to
 * the target. Views that carry a listener are also kept in this class's own fields, so unbind can
 * detach the listeners after the target's fields are cleared. unbind reverses the constructor and
 * may run only once per binding; a second call throws IllegalStateException. The superclass binds
 * its own views first in the constructor and releases them last in unbind.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRInputViewSave;
import com.lorlerel.manager.views.WRTextView;

public class ManagerWineDetailFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Held until unbind; null here means the bindings were already cleared, which unbind checks
   * before doing anything.
   */
  private ManagerWineDetailFragment target;

  /**
   * These views are kept apart from the target's fields so their listeners can be removed in
   * unbind. editGroupView has no matching field on the target.
   */
  private View changeVintageButtonView;
  private View wineImageClickView;
  private View paramLlView;
  private View addDetailsView;
  private View rightArrowView;
  private View leftArrowView;
  private View editGroupView;

  /**
   * ButterKnife's findRequiredView throws IllegalStateException when source has no view with the
   * id, and castView throws when the view is not of the given class. So the layout must contain
   * every id below, with a matching type, or construction fails. The description string only feeds
   * those error messages.
   */
  public ManagerWineDetailFragment_ViewBinding(final ManagerWineDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.change_vintage_button, "field 'changeVintage' and method 'changeVintageClicked'");
    target.changeVintage = Utils.castView(view, R.id.change_vintage_button, "field 'changeVintage'", WRButton.class);
    changeVintageButtonView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // runs the re-enable it posts. A quick double tap therefore calls changeVintageClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeVintageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.wine_image, "field 'wineImageView' and method 'wineImageClicked'");
    target.wineImageView = Utils.castView(view, R.id.wine_image, "field 'wineImageView'", SimpleDraweeView.class);
    wineImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wineImageClicked();
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one step. It is used for views that
    // get no click handler.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", WRTextView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", WRInputViewSave.class);
    target.grapeRegionTextView = Utils.findRequiredViewAsType(source, R.id.grape_region_textview, "field 'grapeRegionTextView'", WRTextView.class);
    // paramLL is stored as a plain View with no cast, so any view type under this id works. A tap
    // on it calls goToDetails.
    view = Utils.findRequiredView(source, R.id.param_ll, "field 'paramLL' and method 'goToDetails'");
    target.paramLL = view;
    paramLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToDetails();
      }
    });
    // paramLL2 is bound without a listener.
    target.paramLL2 = Utils.findRequiredView(source, R.id.param_ll2, "field 'paramLL2'");
    // A tap on addDetails calls goToDetails3, a different handler from goToDetails on paramLL.
    view = Utils.findRequiredView(source, R.id.add_details, "field 'addDetails' and method 'goToDetails3'");
    target.addDetails = Utils.castView(view, R.id.add_details, "field 'addDetails'", WRButton.class);
    addDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToDetails3();
      }
    });
    // The first set is numbered 1 to 6, with price, image and bin fields per number, and quantity
    // fields 1 to 6 bound alongside. The second set, suffixed 11 to 61, has price, bin and
    // quantity fields but no image. Every one of these ids must exist in the layout.
    target.paramPrice1 = Utils.findRequiredViewAsType(source, R.id.param_price_1, "field 'paramPrice1'", WRTextView.class);
    target.paramImage1 = Utils.findRequiredViewAsType(source, R.id.param_image_1, "field 'paramImage1'", ImageView.class);
    target.paramBin1 = Utils.findRequiredViewAsType(source, R.id.param_bin_1, "field 'paramBin1'", WRTextView.class);
    target.paramQuan1 = Utils.findRequiredViewAsType(source, R.id.param_quan_1, "field 'paramQuan1'", WRTextView.class);
    target.paramQuan2 = Utils.findRequiredViewAsType(source, R.id.param_quan_2, "field 'paramQuan2'", WRTextView.class);
    target.paramQuan3 = Utils.findRequiredViewAsType(source, R.id.param_quan_3, "field 'paramQuan3'", WRTextView.class);
    target.paramQuan4 = Utils.findRequiredViewAsType(source, R.id.param_quan_4, "field 'paramQuan4'", WRTextView.class);
    target.paramQuan5 = Utils.findRequiredViewAsType(source, R.id.param_quan_5, "field 'paramQuan5'", WRTextView.class);
    target.paramQuan6 = Utils.findRequiredViewAsType(source, R.id.param_quan_6, "field 'paramQuan6'", WRTextView.class);
    target.paramPrice2 = Utils.findRequiredViewAsType(source, R.id.param_price_2, "field 'paramPrice2'", WRTextView.class);
    target.paramImage2 = Utils.findRequiredViewAsType(source, R.id.param_image_2, "field 'paramImage2'", ImageView.class);
    target.paramBin2 = Utils.findRequiredViewAsType(source, R.id.param_bin_2, "field 'paramBin2'", WRTextView.class);
    target.paramPrice3 = Utils.findRequiredViewAsType(source, R.id.param_price_3, "field 'paramPrice3'", WRTextView.class);
    target.paramImage3 = Utils.findRequiredViewAsType(source, R.id.param_image_3, "field 'paramImage3'", ImageView.class);
    target.paramBin3 = Utils.findRequiredViewAsType(source, R.id.param_bin_3, "field 'paramBin3'", WRTextView.class);
    target.paramPrice4 = Utils.findRequiredViewAsType(source, R.id.param_price_4, "field 'paramPrice4'", WRTextView.class);
    target.paramImage4 = Utils.findRequiredViewAsType(source, R.id.param_image_4, "field 'paramImage4'", ImageView.class);
    target.paramBin4 = Utils.findRequiredViewAsType(source, R.id.param_bin_4, "field 'paramBin4'", WRTextView.class);
    target.paramPrice5 = Utils.findRequiredViewAsType(source, R.id.param_price_5, "field 'paramPrice5'", WRTextView.class);
    target.paramImage5 = Utils.findRequiredViewAsType(source, R.id.param_image_5, "field 'paramImage5'", ImageView.class);
    target.paramBin5 = Utils.findRequiredViewAsType(source, R.id.param_bin_5, "field 'paramBin5'", WRTextView.class);
    target.paramPrice6 = Utils.findRequiredViewAsType(source, R.id.param_price_6, "field 'paramPrice6'", WRTextView.class);
    target.paramImage6 = Utils.findRequiredViewAsType(source, R.id.param_image_6, "field 'paramImage6'", ImageView.class);
    target.paramBin6 = Utils.findRequiredViewAsType(source, R.id.param_bin_6, "field 'paramBin6'", WRTextView.class);
    target.paramPrice11 = Utils.findRequiredViewAsType(source, R.id.param_price_11, "field 'paramPrice11'", WRTextView.class);
    target.paramBin11 = Utils.findRequiredViewAsType(source, R.id.param_bin_11, "field 'paramBin11'", WRTextView.class);
    target.paramQuan11 = Utils.findRequiredViewAsType(source, R.id.param_quan_11, "field 'paramQuan11'", WRTextView.class);
    target.paramQuan21 = Utils.findRequiredViewAsType(source, R.id.param_quan_21, "field 'paramQuan21'", WRTextView.class);
    target.paramQuan31 = Utils.findRequiredViewAsType(source, R.id.param_quan_31, "field 'paramQuan31'", WRTextView.class);
    target.paramQuan41 = Utils.findRequiredViewAsType(source, R.id.param_quan_41, "field 'paramQuan41'", WRTextView.class);
    target.paramQuan51 = Utils.findRequiredViewAsType(source, R.id.param_quan_51, "field 'paramQuan51'", WRTextView.class);
    target.paramQuan61 = Utils.findRequiredViewAsType(source, R.id.param_quan_61, "field 'paramQuan61'", WRTextView.class);
    target.paramPrice21 = Utils.findRequiredViewAsType(source, R.id.param_price_21, "field 'paramPrice21'", WRTextView.class);
    target.paramBin21 = Utils.findRequiredViewAsType(source, R.id.param_bin_21, "field 'paramBin21'", WRTextView.class);
    target.paramPrice31 = Utils.findRequiredViewAsType(source, R.id.param_price_31, "field 'paramPrice31'", WRTextView.class);
    target.paramBin31 = Utils.findRequiredViewAsType(source, R.id.param_bin_31, "field 'paramBin31'", WRTextView.class);
    target.paramPrice41 = Utils.findRequiredViewAsType(source, R.id.param_price_41, "field 'paramPrice41'", WRTextView.class);
    target.paramBin41 = Utils.findRequiredViewAsType(source, R.id.param_bin_41, "field 'paramBin41'", WRTextView.class);
    target.paramPrice51 = Utils.findRequiredViewAsType(source, R.id.param_price_51, "field 'paramPrice51'", WRTextView.class);
    target.paramBin51 = Utils.findRequiredViewAsType(source, R.id.param_bin_51, "field 'paramBin51'", WRTextView.class);
    target.paramPrice61 = Utils.findRequiredViewAsType(source, R.id.param_price_61, "field 'paramPrice61'", WRTextView.class);
    target.paramBin61 = Utils.findRequiredViewAsType(source, R.id.param_bin_61, "field 'paramBin61'", WRTextView.class);
    // Plain text views with no click handling.
    target.collectionGroup = Utils.findRequiredViewAsType(source, R.id.collectionGroup, "field 'collectionGroup'", WRTextView.class);
    target.pageCount = Utils.findRequiredViewAsType(source, R.id.pageCount, "field 'pageCount'", WRTextView.class);
    // The arrows are both fields and click targets: rightClicked and leftClicked are called
    // through the debounced listeners.
    view = Utils.findRequiredView(source, R.id.rightArrow, "field 'rightArrow' and method 'rightClicked'");
    target.rightArrow = Utils.castView(view, R.id.rightArrow, "field 'rightArrow'", ImageView.class);
    rightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.leftArrow, "field 'leftArrow' and method 'leftClicked'");
    target.leftArrow = Utils.castView(view, R.id.leftArrow, "field 'leftArrow'", ImageView.class);
    leftArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClicked();
      }
    });
    // editGroup is bound only for its click, with no field on the target, so the description names
    // just the method.
    view = Utils.findRequiredView(source, R.id.editGroup, "method 'editGroup'");
    editGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editGroup();
      }
    });
  }

  /**
   * Clears this.target first, so a repeated call fails fast instead of nulling fields twice. It
   * then nulls every target field the constructor set, so the fragment stops referencing the
   * layout's views, and detaches each listener before calling the superclass.
   */
  @Override
  public void unbind() {
    ManagerWineDetailFragment target = this.target;
    // This is the exception thrown when unbind is called a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is reset here. A new binding added above needs a
    // matching line in this list.
    target.changeVintage = null;
    target.wineImageView = null;
    target.titleTextView = null;
    target.badge = null;
    target.grapeRegionTextView = null;
    target.paramLL = null;
    target.paramLL2 = null;
    target.addDetails = null;
    target.paramPrice1 = null;
    target.paramImage1 = null;
    target.paramBin1 = null;
    target.paramQuan1 = null;
    target.paramQuan2 = null;
    target.paramQuan3 = null;
    target.paramQuan4 = null;
    target.paramQuan5 = null;
    target.paramQuan6 = null;
    target.paramPrice2 = null;
    target.paramImage2 = null;
    target.paramBin2 = null;
    target.paramPrice3 = null;
    target.paramImage3 = null;
    target.paramBin3 = null;
    target.paramPrice4 = null;
    target.paramImage4 = null;
    target.paramBin4 = null;
    target.paramPrice5 = null;
    target.paramImage5 = null;
    target.paramBin5 = null;
    target.paramPrice6 = null;
    target.paramImage6 = null;
    target.paramBin6 = null;
    target.paramPrice11 = null;
    target.paramBin11 = null;
    target.paramQuan11 = null;
    target.paramQuan21 = null;
    target.paramQuan31 = null;
    target.paramQuan41 = null;
    target.paramQuan51 = null;
    target.paramQuan61 = null;
    target.paramPrice21 = null;
    target.paramBin21 = null;
    target.paramPrice31 = null;
    target.paramBin31 = null;
    target.paramPrice41 = null;
    target.paramBin41 = null;
    target.paramPrice51 = null;
    target.paramBin51 = null;
    target.paramPrice61 = null;
    target.paramBin61 = null;
    target.collectionGroup = null;
    target.pageCount = null;
    target.rightArrow = null;
    target.leftArrow = null;

    // Each anonymous listener captures the final target parameter. Removing the listeners breaks
    // that link from the views back to the fragment.
    changeVintageButtonView.setOnClickListener(null);
    changeVintageButtonView = null;
    wineImageClickView.setOnClickListener(null);
    wineImageClickView = null;
    paramLlView.setOnClickListener(null);
    paramLlView = null;
    addDetailsView.setOnClickListener(null);
    addDetailsView = null;
    rightArrowView.setOnClickListener(null);
    rightArrowView = null;
    leftArrowView.setOnClickListener(null);
    leftArrowView = null;
    editGroupView.setOnClickListener(null);
    editGroupView = null;

    // The superclass bindings are released last, the reverse of the constructor, where
    // super(target, source) runs first.
    super.unbind();
  }
}
