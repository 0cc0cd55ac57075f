/*
 * Wires the views of WineDetailFragment's layout to its fields and routes clicks on nine of them
 * to the fragment's handler methods. The constructor looks up every view under the given root; a
 * missing id or a view of the wrong type throws there, and the error names the field from the
 * description string. unbind works in order: it drops the target, nulls every field, removes the
 * click listeners from the saved views, then lets the base binding clear its part. After unbind
 * the fragment must not touch these fields, and a second unbind throws.
 */
package com.lorlerel.manager.sections.wine.winedetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class WineDetailFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The fragment being bound; it is set to null in unbind, which is how a repeated unbind is
   * detected.
   */
  private WineDetailFragment target;

  /**
   * This field and the eight after it keep each clickable view, so unbind can remove its listener
   * after the fragment's fields are nulled.
   */
  private View viewWineImage;

  private View viewPrice;

  private View viewExpand;

  private View viewExpandParty;

  private View viewEditParty;

  private View viewRefreshParty;

  private View viewSwitchParties;

  private View viewRightArrow;

  private View viewLeftArrow;

  /**
   * source is the root view searched for every id; the base-class bindings run first, through
   * super.
   */
  public WineDetailFragment_ViewBinding(final WineDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each clickable view: the view is found once, cast into the field, saved, then
    // given a listener.
    View view;
    // The description string is used only in the error thrown when the id is absent.
    view = Utils.findRequiredView(source, R.id.wine_image, "field 'wineImageView' and method 'wineImageClicked'");
    // castView checks that the found view is a SimpleDraweeView and throws otherwise.
    target.wineImageView = Utils.castView(view, R.id.wine_image, "field 'wineImageView'", SimpleDraweeView.class);
    viewWineImage = view;
    // The debouncing listener drops taps that land before the main thread has run its re-enable
    // post, so rapid repeated taps call wineImageClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wineImageClicked();
      }
    });
    // Text-only views are bound by id and type, with no listener.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", WRTextView.class);
    target.grapeRegionTextView = Utils.findRequiredViewAsType(source, R.id.grape_region_textview, "field 'grapeRegionTextView'", WRTextView.class);
    // The price text is also clickable and calls priceClicked.
    view = Utils.findRequiredView(source, R.id.price_view, "field 'priceView' and method 'priceClicked'");
    target.priceView = Utils.castView(view, R.id.price_view, "field 'priceView'", WRTextView.class);
    viewPrice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.priceClicked();
      }
    });
    // paramLL and paramLL2 are bound as plain View, so no type check is made and any view type
    // fits.
    target.paramLL = Utils.findRequiredView(source, R.id.param_ll, "field 'paramLL'");
    target.paramLL2 = Utils.findRequiredView(source, R.id.param_ll2, "field 'paramLL2'");
    // paramPrice1 is bound here, ahead of the rest of its row further down.
    target.paramPrice1 = Utils.findRequiredViewAsType(source, R.id.param_price_1, "field 'paramPrice1'", WRTextView.class);
    // expand, expandParty, editParty and refreshParty are ImageViews, each calling its own
    // handler.
    view = Utils.findRequiredView(source, R.id.expand, "field 'expand' and method 'expandClicked'");
    target.expand = Utils.castView(view, R.id.expand, "field 'expand'", ImageView.class);
    viewExpand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.expandClicked();
      }
    });
    // Calls expandPartyClicked.
    view = Utils.findRequiredView(source, R.id.expandParty, "field 'expandParty' and method 'expandPartyClicked'");
    target.expandParty = Utils.castView(view, R.id.expandParty, "field 'expandParty'", ImageView.class);
    viewExpandParty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.expandPartyClicked();
      }
    });
    // Calls editPartyPressed.
    view = Utils.findRequiredView(source, R.id.editParty, "field 'editParty' and method 'editPartyPressed'");
    target.editParty = Utils.castView(view, R.id.editParty, "field 'editParty'", ImageView.class);
    viewEditParty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editPartyPressed();
      }
    });
    // Calls refreshPartyPressed.
    view = Utils.findRequiredView(source, R.id.refreshParty, "field 'refreshParty' and method 'refreshPartyPressed'");
    target.refreshParty = Utils.castView(view, R.id.refreshParty, "field 'refreshParty'", ImageView.class);
    viewRefreshParty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refreshPartyPressed();
      }
    });
    // A ProgressBar, type-checked like the text views.
    target.refreshProgress = Utils.findRequiredViewAsType(source, R.id.refreshProgress, "field 'refreshProgress'", ProgressBar.class);
    // Four party text fields, all of them WRTextView.
    target.partyName = Utils.findRequiredViewAsType(source, R.id.partyName, "field 'partyName'", WRTextView.class);
    target.partyDesc = Utils.findRequiredViewAsType(source, R.id.partyDesc, "field 'partyDesc'", WRTextView.class);
    target.partyDate = Utils.findRequiredViewAsType(source, R.id.partyDate, "field 'partyDate'", WRTextView.class);
    target.partyCount = Utils.findRequiredViewAsType(source, R.id.partyCount, "field 'partyCount'", WRTextView.class);
    // The only WRButton; clicks call switchClicked.
    view = Utils.findRequiredView(source, R.id.switchParties, "field 'switchParties' and method 'switchClicked'");
    target.switchParties = Utils.castView(view, R.id.switchParties, "field 'switchParties'", WRButton.class);
    viewSwitchParties = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchClicked();
      }
    });
    // Container views typed as LinearLayout and RelativeLayout; a different layout class at these
    // ids throws.
    target.partyBottomLL = Utils.findRequiredViewAsType(source, R.id.partyBottomLL, "field 'partyBottomLL'", LinearLayout.class);
    target.partyRL = Utils.findRequiredViewAsType(source, R.id.partyRL, "field 'partyRL'", RelativeLayout.class);
    // First set of parameter views: rows 1 to 6, each with a price, image, bin and quantity, bound
    // in this mixed order rather than row by row.
    target.paramImage1 = Utils.findRequiredViewAsType(source, R.id.param_image_1, "field 'paramImage1'", ImageView.class);
    target.paramBin1 = Utils.findRequiredViewAsType(source, R.id.param_bin_1, "field 'paramBin1'", WRTextView.class);
    target.paramQuan1 = Utils.findRequiredViewAsType(source, R.id.param_quan_1, "field 'paramQuan1'", WRTextView.class);
    // Quantities for rows 2 to 6 of the first set follow row 1's quantity.
    target.paramQuan2 = Utils.findRequiredViewAsType(source, R.id.param_quan_2, "field 'paramQuan2'", WRTextView.class);
    target.paramQuan3 = Utils.findRequiredViewAsType(source, R.id.param_quan_3, "field 'paramQuan3'", WRTextView.class);
    target.paramQuan4 = Utils.findRequiredViewAsType(source, R.id.param_quan_4, "field 'paramQuan4'", WRTextView.class);
    target.paramQuan5 = Utils.findRequiredViewAsType(source, R.id.param_quan_5, "field 'paramQuan5'", WRTextView.class);
    target.paramQuan6 = Utils.findRequiredViewAsType(source, R.id.param_quan_6, "field 'paramQuan6'", WRTextView.class);
    // Prices, images and bins for rows 2 to 6 of the first set.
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
    // Second set, with ids suffixed 11 to 61: a price, bin and quantity for each of six rows, with
    // no image view.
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
    // The right and left arrows call rightClicked and leftClicked through the same debouncing
    // listener.
    view = Utils.findRequiredView(source, R.id.rightArrow, "field 'rightArrow' and method 'rightClicked'");
    target.rightArrow = Utils.castView(view, R.id.rightArrow, "field 'rightArrow'", ImageView.class);
    viewRightArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rightClicked();
      }
    });
    // Calls leftClicked.
    view = Utils.findRequiredView(source, R.id.leftArrow, "field 'leftArrow' and method 'leftClicked'");
    target.leftArrow = Utils.castView(view, R.id.leftArrow, "field 'leftArrow'", ImageView.class);
    viewLeftArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.leftClicked();
      }
    });
    // Two more text views and a RecyclerView close the lookups; none of them has a listener.
    target.collectionGroup = Utils.findRequiredViewAsType(source, R.id.collectionGroup, "field 'collectionGroup'", WRTextView.class);
    target.pageCount = Utils.findRequiredViewAsType(source, R.id.pageCount, "field 'pageCount'", WRTextView.class);
    target.partyRatingsRV = Utils.findRequiredViewAsType(source, R.id.partyRatingsRV, "field 'partyRatingsRV'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The local copy keeps the fragment reachable after this.target is cleared.
    WineDetailFragment target = this.target;
    // Reached only on a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind fails at the check above.
    this.target = null;

    // Nulling the fields lets the old views be collected while the fragment lives on; every field
    // set in the constructor is cleared here.
    target.wineImageView = null;
    target.titleTextView = null;
    target.grapeRegionTextView = null;
    target.priceView = null;
    target.paramLL = null;
    target.paramLL2 = null;
    target.paramPrice1 = null;
    target.expand = null;
    target.expandParty = null;
    target.editParty = null;
    target.refreshParty = null;
    target.refreshProgress = null;
    target.partyName = null;
    target.partyDesc = null;
    target.partyDate = null;
    target.partyCount = null;
    target.switchParties = null;
    target.partyBottomLL = null;
    target.partyRL = null;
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
    target.rightArrow = null;
    target.leftArrow = null;
    target.collectionGroup = null;
    target.pageCount = null;
    target.partyRatingsRV = null;

    // The listeners hold the fragment, so they are removed from each saved view before the view
    // reference is dropped.
    viewWineImage.setOnClickListener(null);
    viewWineImage = null;
    viewPrice.setOnClickListener(null);
    viewPrice = null;
    viewExpand.setOnClickListener(null);
    viewExpand = null;
    viewExpandParty.setOnClickListener(null);
    viewExpandParty = null;
    viewEditParty.setOnClickListener(null);
    viewEditParty = null;
    viewRefreshParty.setOnClickListener(null);
    viewRefreshParty = null;
    viewSwitchParties.setOnClickListener(null);
    viewSwitchParties = null;
    viewRightArrow.setOnClickListener(null);
    viewRightArrow = null;
    viewLeftArrow.setOnClickListener(null);
    viewLeftArrow = null;

    // The base binding is unbound last, after this class's own fields.
    super.unbind();
  }
}
