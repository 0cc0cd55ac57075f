/*
 * Shows and edits one wine from the collection that ManagerCollectionDetailsPresenter holds in
 * static fields, as one page in a pager of wines. The ordering id passed to newInstance is looked
 * up in that shared wine list, and the view is filled from the wine and its collection's display
 * settings. User actions (vintage change, badge save, group move, delete) go to a
 * ManagerWineDetailPresenter, which reports back through wineUpdated so the fields are redrawn.
 * Paging, the position label and the total count come from the host, which must implement
 * WineDetailInterface between onAttach and onDetach.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsPresenter;
import com.lorlerel.manager.sections.wine.managerwinedetail.editdetails.EditDetailsActivity;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailInterface;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRInputViewSave;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ManagerWineDetailFragment extends BaseFragment implements ManagerWineDetailMvpView, SelectItemDialog.SelectItemDialogListener, ConfirmationDialog.ConfirmInterface {
    /**
     * Dialog id passed to ConfirmationDialog for the delete prompt; affirmativeClicked switches on
     * it to tell which confirmation came back.
     */
    public static final int ID_DELETE = 0;

    /**
     * Paging controls; setupLayout hides an arrow when the wine is at that end of the list.
     */
    @BindView(R.id.leftArrow)
    protected ImageView leftArrow;
    @BindView(R.id.rightArrow)
    protected ImageView rightArrow;
    @BindView(R.id.pageCount)
    protected WRTextView pageCount;

    @BindView(R.id.title)
    public WRTextView titleTextView;
    @BindView(R.id.grape_region_textview)
    public WRTextView grapeRegionTextView;
    @BindView(R.id.wine_image)
    public SimpleDraweeView wineImageView;

    @BindView(R.id.change_vintage_button)
    public WRButton changeVintage;
    @BindView(R.id.collectionGroup)
    protected WRTextView collectionGroup;
    @BindView(R.id.badge)
    public WRInputViewSave badge;
    @BindView(R.id.add_details)
    public WRButton addDetails;

    @BindView(R.id.param_ll)
    public View paramLL;
    @BindView(R.id.param_ll2)
    public View paramLL2;

    /**
     * Size rows: a field numbered N belongs to row N, and the matching N1 field shows the second
     * text of that row's pair (getBin, getQuantity or getPrice beside getB, getQ or getP).
     */
    @BindView(R.id.param_bin_1)
    public WRTextView paramBin1;
    @BindView(R.id.param_bin_11)
    public WRTextView paramBin11;
    @BindView(R.id.param_bin_2)
    public WRTextView paramBin2;
    @BindView(R.id.param_bin_21)
    public WRTextView paramBin21;
    @BindView(R.id.param_bin_3)
    public WRTextView paramBin3;
    @BindView(R.id.param_bin_31)
    public WRTextView paramBin31;
    @BindView(R.id.param_bin_4)
    public WRTextView paramBin4;
    @BindView(R.id.param_bin_41)
    public WRTextView paramBin41;
    @BindView(R.id.param_bin_5)
    public WRTextView paramBin5;
    @BindView(R.id.param_bin_51)
    public WRTextView paramBin51;
    @BindView(R.id.param_bin_6)
    public WRTextView paramBin6;
    @BindView(R.id.param_bin_61)
    public WRTextView paramBin61;

    /**
     * The parent of each image is the container of that whole size row, and setFields toggles the
     * parent to show or hide the row.
     */
    @BindView(R.id.param_image_1)
    public ImageView paramImage1;
    @BindView(R.id.param_image_2)
    public ImageView paramImage2;
    @BindView(R.id.param_image_3)
    public ImageView paramImage3;
    @BindView(R.id.param_image_4)
    public ImageView paramImage4;
    @BindView(R.id.param_image_5)
    public ImageView paramImage5;
    @BindView(R.id.param_image_6)
    public ImageView paramImage6;

    @BindView(R.id.param_price_1)
    public WRTextView paramPrice1;
    @BindView(R.id.param_price_11)
    public WRTextView paramPrice11;
    @BindView(R.id.param_price_2)
    public WRTextView paramPrice2;
    @BindView(R.id.param_price_21)
    public WRTextView paramPrice21;
    @BindView(R.id.param_price_3)
    public WRTextView paramPrice3;
    @BindView(R.id.param_price_31)
    public WRTextView paramPrice31;
    @BindView(R.id.param_price_4)
    public WRTextView paramPrice4;
    @BindView(R.id.param_price_41)
    public WRTextView paramPrice41;
    @BindView(R.id.param_price_5)
    public WRTextView paramPrice5;
    @BindView(R.id.param_price_51)
    public WRTextView paramPrice51;
    @BindView(R.id.param_price_6)
    public WRTextView paramPrice6;
    @BindView(R.id.param_price_61)
    public WRTextView paramPrice61;

    @BindView(R.id.param_quan_1)
    public WRTextView paramQuan1;
    @BindView(R.id.param_quan_11)
    public WRTextView paramQuan11;
    @BindView(R.id.param_quan_2)
    public WRTextView paramQuan2;
    @BindView(R.id.param_quan_21)
    public WRTextView paramQuan21;
    @BindView(R.id.param_quan_3)
    public WRTextView paramQuan3;
    @BindView(R.id.param_quan_31)
    public WRTextView paramQuan31;
    @BindView(R.id.param_quan_4)
    public WRTextView paramQuan4;
    @BindView(R.id.param_quan_41)
    public WRTextView paramQuan41;
    @BindView(R.id.param_quan_5)
    public WRTextView paramQuan5;
    @BindView(R.id.param_quan_51)
    public WRTextView paramQuan51;
    @BindView(R.id.param_quan_6)
    public WRTextView paramQuan6;
    @BindView(R.id.param_quan_61)
    public WRTextView paramQuan61;

    /**
     * Wine being shown, looked up in getDataFromIntent and replaced in wineUpdated; most handlers
     * dereference it without a null check.
     */
    private Wine wine;

    /**
     * Created in onViewCreated and detached in onDestroy; stays null if the view is never created.
     */
    private ManagerWineDetailPresenter wineDetailPresenter;

    /**
     * Clicking the size summary and the add/edit details button both open the details editor for
     * this wine's ordering.
     */
    @OnClick(R.id.param_ll)
    public void goToDetails() {
        Intent intent = new Intent(getActivity(), EditDetailsActivity.class);
        // Uses wine.getOrdering(), while editGroup takes its ordering id from
        // wine.getWineGroup().getOrdering().
        intent.putExtra("orderingId", wine.getOrdering().getId());
        startActivity(intent);
    }

    @OnClick(R.id.add_details)
    public void goToDetails3() {
        goToDetails();
    }


    @OnClick(R.id.rightArrow)
    public void rightClicked() {
        // wineDetailInterface is only set while attached, so the arrows depend on the host
        // activity for paging.
        wineDetailInterface.moveToNext();
    }

    @OnClick(R.id.leftArrow)
    public void leftClicked() {
        wineDetailInterface.moveToPrevious();
    }

    @OnClick(R.id.wine_image)
    public void wineImageClicked() {
        Tools.showImageDialog(wine.getImage(true), getChildFragmentManager());
    }

    @OnClick(R.id.change_vintage_button)
    public void changeVintageClicked() {

        ArrayList<String> arrayList = new ArrayList<>();
        // The first entry is the upper-cased nonvintage label, followed by the years, for 101
        // entries in all; the chosen text is passed unchanged to itemSelected and then to
        // changeVintage.
        arrayList.add(getContext().getString(R.string.nonvintage).toUpperCase());

        int year = new GregorianCalendar().get(Calendar.YEAR);

        int i = year;

        // Offer the current year and the 99 years before it
        for (; i > year - 100; i--) {
            arrayList.add(String.valueOf(i));
        }

        // The current button text is passed as the preselected value, and this fragment is the
        // listener, so the choice arrives in itemSelected.
        SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(changeVintage.getText().toString(), arrayList, this);
        selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
    }

    @OnClick(R.id.collectionGroup)
    public void editGroup() {

        // Reads the collection from the shared static field, so it must already be loaded
        // (getDataFromIntent finishes the screen otherwise).
        Collection collection = ManagerCollectionDetailsPresenter.collection;

        ArrayList<String> arrayList = new ArrayList<>();

        for (Collection.Version.Group group : collection.getFirstVersion().getGroups()) {
            // Groups are compared by reference, so any group object other than the wine's current
            // one is offered as a target.
            if (!(group == wine.getWineGroup().getGroup())) {
                arrayList.add(group.getName());
            }
        }


        // With only one group there is nowhere to move the wine, so a snackbar is shown and no
        // dialog opens.
        if (arrayList.size() == 0) {
            showSnackBar(getString(R.string.nowhere_move_wine), true);
            return;
        }

        // Uses its own listener, so a group choice never reaches the fragment's itemSelected,
        // which handles vintages only.
        SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(null, arrayList, new SelectItemDialog.SelectItemDialogListener() {
            @Override
            public void itemSelected(Parcelable parcelable, String name) {
                // Ids are read when the user picks, not when the dialog opens: the first version,
                // the wine's current group and its ordering in that group.
                long versionId = collection.getFirstVersion().getId();
                long groupId = wine.getWineGroup().getGroup().getId();
                long orderingId = wine.getWineGroup().getOrdering().getId();

                for (Collection.Version.Group group : collection.getFirstVersion().getGroups()) {
                    // Names are matched case-insensitively, and editOrderings is called once for
                    // each group whose name matches.
                    if (name.equalsIgnoreCase(group.getName())) {
                        JsonObject params = new JsonObject();
                        params.addProperty("group_id", group.getId());
                        // Places the wine at the position the target group gives for a new entry.
                        params.addProperty("order", group.getOrderForNewEntry());
                        wineDetailPresenter.editOrderings(versionId, groupId, orderingId, params);
                    }
                }
            }
        });
        selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
    }

    /**
     * The "orderingId" and "firstWine" keys must match the ones read in getDataFromIntent.
     */
    public static ManagerWineDetailFragment newInstance(long orderingId, boolean firstWine) {

        ManagerWineDetailFragment managerWineDetailFragment = new ManagerWineDetailFragment();
        Bundle args = new Bundle();
        args.putLong("orderingId", orderingId);
        args.putBoolean("firstWine", firstWine);
        managerWineDetailFragment.setArguments(args);

        return managerWineDetailFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never called for this fragment, so the delete
        // action would not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_manager_wine_detail, container, false);
    }

    /**
     * Sets the host activity's title to this wine's name; the argument is not checked, so the
     * title changes on any call, including the forced call from getDataFromIntent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Collection collection = ManagerCollectionDetailsPresenter.collection;

        // wine is null until getDataFromIntent runs, so earlier calls do nothing; blind
        // collections leave the title alone. The cast assumes the host is
        // ManagerWineDetailActivity.
        if (getActivity() != null && wine != null && !collection.isBlind()) {

            ((ManagerWineDetailActivity) getActivity()).title.setText(wine.getName());
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_manager_wine_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Delete does not run at once; it opens a confirmation whose positive answer comes back in
        // affirmativeClicked with ID_DELETE.
        if (item.getItemId() == R.id.action_delete) {
            ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_DELETE, getString(R.string.delete_vintage_order_confirm), getString(R.string.remove));
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the wine from the shared static results using the ordering id from the arguments.
     */
    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        // If the shared data is gone or no longer holds this ordering, the host activity is closed
        // and wine stays null.
        if (ManagerCollectionDetailsPresenter.wineResults == null || ManagerCollectionDetailsPresenter.collection == null || ManagerCollectionDetailsPresenter.wineResults.getWine(getArguments().getLong("orderingId")) == null) {
            finish();
            return;
        }

        wine = ManagerCollectionDetailsPresenter.wineResults.getWine(getArguments().getLong("orderingId"));


        // When the "firstWine" argument from newInstance is true, the title hook below runs once
        // during setup.
        if (getArguments().getBoolean("firstWine"))

        {
            // Only the page created with firstWine set gets its title pushed here, during setup.
            setUserVisibleHint(false);
        }

    }


    /**
     * Builds the parts that depend on paging and then fills the fields; wineUpdated refreshes only
     * the fields, so the page label and arrows keep the values set here.
     */
    @Override
    public void setupLayout() {
        super.setupLayout();

        // Shows a 1-based position, e.g. index 0 of 5 wines gives "1 <of> 5" using the localized
        // "of" string.
        pageCount.setText((wineDetailInterface.getCurrentIndex(wine) + 1) + " " + getString(R.string.of) + " " + wineDetailInterface.getTotalWineCount());

        getView().findViewById(R.id.scrollview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the scroll area removes focus from the badge input and hides the
                // keyboard.
                badge.clearFocus();
                Tools.hideKeyboard(badge);
                // Returning false leaves the event unconsumed, so the scroll view still scrolls.
                return false;
            }
        });

        // With one wine, index 0 is also the last index, so both arrows are hidden.
        if (wineDetailInterface.getCurrentIndex(wine) == 0) {
            leftArrow.setVisibility(View.GONE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (wineDetailInterface.getCurrentIndex(wine) == wineDetailInterface.getTotalWineCount() - 1) {
            rightArrow.setVisibility(View.GONE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }

        setFields();
    }

    /**
     * Fills every field from the wine and the shared collection; called from setupLayout and again
     * on each wineUpdated, so every row is reset before it is filled.
     */
    private void setFields() {

        Collection collection = ManagerCollectionDetailsPresenter.collection;

        String badgeTxt = wine.getBadge(collection);

        // Produces "Collection  /  Group" and appends " / badge" only when the badge text is not
        // null or blank.
        collectionGroup.setText(collection.getName() + "  /  " + wine.getWineGroup().getGroup().getName() + (Tools.isNullOrWhitespace(badgeTxt) ? "" : " / " + badgeTxt));

        Tools.showImage(wineImageView, wine.getImage(true), R.drawable.wine_grid, Tools.convertDpToPixel(94.0F), Tools.convertDpToPixel(125.0F));

        titleTextView.setText(wine.getName());


        // Grape and region are shown on two lines of one text view.
        grapeRegionTextView.setText(wine.getGrape() + "\n" + wine.getRegion());

        changeVintage.setText(wine.getMostRecentVintage().getYearString(true));


        // The badge editor exists only when the collection's badge method is "badge" (any case);
        // saving sends the typed text to the presenter.
        if (collection.getBadgeMethod().equalsIgnoreCase("badge")) {
            badge.setText(badgeTxt);
            badge.setVisibility(View.VISIBLE);

            badge.setListener(new WRInputViewSave.WRInputViewSaveListener() {
                @Override
                public void savePressed() {
                    Tools.hideKeyboard(badge);
                    wineDetailPresenter.changeBadge(badge.getText());
                }
            });

        } else {
            badge.setVisibility(View.GONE);
        }


        // The button reads "edit details" when the collection tag already has parameters and "add
        // details" when it has none or they are null.
        if (wine.getCollectionTag().getParameters() != null && wine.getCollectionTag().getParameters().size() > 0) {
            addDetails.setText(getString(R.string.edit_details));
        } else {
            addDetails.setText(getString(R.string.add_details));
        }

        // Sizes come pre-ordered for this collection; only the first six are shown and any more
        // are ignored.
        ArrayList<Tag.WineSizePrice> wineSizePriceArrayList = wine.getCollectionTag().getOrderedWineSizes(collection, true);

        // Collection flags decide whether the price, quantity and bin columns are shown; the same
        // values apply to every row.
        int showPrice = collection.isDisplayPrice() ? View.VISIBLE : View.GONE;
        int showQuantity = collection.isDisplayQuantity() ? View.VISIBLE : View.GONE;
        int showBin = collection.isDisplayBin() ? View.VISIBLE : View.GONE;

        // Everything is hidden first so rows from an earlier, longer size list do not stay on
        // screen after a refresh.
        paramLL.setVisibility(View.GONE);
        paramLL2.setVisibility(View.GONE);
        ((View) paramImage1.getParent()).setVisibility(View.GONE);
        ((View) paramImage2.getParent()).setVisibility(View.GONE);
        ((View) paramImage3.getParent()).setVisibility(View.GONE);
        ((View) paramImage4.getParent()).setVisibility(View.GONE);
        ((View) paramImage5.getParent()).setVisibility(View.GONE);
        ((View) paramImage6.getParent()).setVisibility(View.GONE);
        // Each further level of nesting fills one more row, so a list of 4 sizes fills rows 1 to 4
        // and leaves 5 and 6 hidden.
        if (wineSizePriceArrayList.size() > 0) {

            // Rows 1 to 3 live in paramLL, which opens only when there is at least one size.
            paramLL.setVisibility(View.VISIBLE);

            paramPrice1.setVisibility(showPrice);
            paramBin1.setVisibility(showBin);
            paramQuan1.setVisibility(showQuantity);
            paramPrice11.setVisibility(showPrice);
            paramBin11.setVisibility(showBin);
            paramQuan11.setVisibility(showQuantity);

            paramBin1.setText(wineSizePriceArrayList.get(0).getB(true));
            paramQuan1.setText(wineSizePriceArrayList.get(0).getQ(true));
            paramPrice1.setText(wineSizePriceArrayList.get(0).getP(true));
            paramBin11.setText(wineSizePriceArrayList.get(0).getBin());
            paramQuan11.setText(wineSizePriceArrayList.get(0).getQuantity());
            paramPrice11.setText(wineSizePriceArrayList.get(0).getPrice(collection));

            paramImage1.setImageResource(wineSizePriceArrayList.get(0).getDrawable());
            // The size icon is set but the image itself is kept hidden while its row container is
            // shown; the same pattern repeats for every row.
            paramImage1.setVisibility(View.GONE);
            ((View) paramImage1.getParent()).setVisibility(View.VISIBLE);

            if (wineSizePriceArrayList.size() > 1) {
                paramPrice2.setVisibility(showPrice);
                paramBin2.setVisibility(showBin);
                paramQuan2.setVisibility(showQuantity);
                paramPrice21.setVisibility(showPrice);
                paramBin21.setVisibility(showBin);
                paramQuan21.setVisibility(showQuantity);

                paramBin2.setText(wineSizePriceArrayList.get(1).getB(true));
                paramQuan2.setText(wineSizePriceArrayList.get(1).getQ(true));
                paramPrice2.setText(wineSizePriceArrayList.get(1).getP(true));
                paramBin21.setText(wineSizePriceArrayList.get(1).getBin());
                paramQuan21.setText(wineSizePriceArrayList.get(1).getQuantity());
                paramPrice21.setText(wineSizePriceArrayList.get(1).getPrice(collection));


                paramImage2.setImageResource(wineSizePriceArrayList.get(1).getDrawable());
                paramImage2.setVisibility(View.GONE);
                ((View) paramImage2.getParent()).setVisibility(View.VISIBLE);

                if (wineSizePriceArrayList.size() > 2) {
                    paramPrice3.setVisibility(showPrice);
                    paramBin3.setVisibility(showBin);
                    paramQuan3.setVisibility(showQuantity);
                    paramPrice31.setVisibility(showPrice);
                    paramBin31.setVisibility(showBin);
                    paramQuan31.setVisibility(showQuantity);

                    paramBin3.setText(wineSizePriceArrayList.get(2).getB(true));
                    paramQuan3.setText(wineSizePriceArrayList.get(2).getQ(true));
                    paramPrice3.setText(wineSizePriceArrayList.get(2).getP(true));
                    paramBin31.setText(wineSizePriceArrayList.get(2).getBin());
                    paramQuan31.setText(wineSizePriceArrayList.get(2).getQuantity());
                    paramPrice31.setText(wineSizePriceArrayList.get(2).getPrice(collection));

                    paramImage3.setImageResource(wineSizePriceArrayList.get(2).getDrawable());
                    paramImage3.setVisibility(View.GONE);
                    ((View) paramImage3.getParent()).setVisibility(View.VISIBLE);

                    if (wineSizePriceArrayList.size() > 3) {
                        // Rows 4 to 6 live in the second container, opened only when a fourth size
                        // exists.
                        paramLL2.setVisibility(View.VISIBLE);
                        paramPrice4.setVisibility(showPrice);
                        paramBin4.setVisibility(showBin);
                        paramQuan4.setVisibility(showQuantity);
                        paramPrice41.setVisibility(showPrice);
                        paramBin41.setVisibility(showBin);
                        paramQuan41.setVisibility(showQuantity);

                        paramBin4.setText(wineSizePriceArrayList.get(3).getB(true));
                        paramQuan4.setText(wineSizePriceArrayList.get(3).getQ(true));
                        paramPrice4.setText(wineSizePriceArrayList.get(3).getP(true));
                        paramBin41.setText(wineSizePriceArrayList.get(3).getBin());
                        paramQuan41.setText(wineSizePriceArrayList.get(3).getQuantity());
                        paramPrice41.setText(wineSizePriceArrayList.get(3).getPrice(collection));


                        paramImage4.setImageResource(wineSizePriceArrayList.get(3).getDrawable());
                        paramImage4.setVisibility(View.GONE);
                        ((View) paramImage4.getParent()).setVisibility(View.VISIBLE);

                        if (wineSizePriceArrayList.size() > 4) {
                            paramPrice5.setVisibility(showPrice);
                            paramBin5.setVisibility(showBin);
                            paramQuan5.setVisibility(showQuantity);
                            paramPrice51.setVisibility(showPrice);
                            paramBin51.setVisibility(showBin);
                            paramQuan51.setVisibility(showQuantity);

                            paramBin5.setText(wineSizePriceArrayList.get(4).getB(true));
                            paramQuan5.setText(wineSizePriceArrayList.get(4).getQ(true));
                            paramPrice5.setText(wineSizePriceArrayList.get(4).getP(true));
                            paramBin51.setText(wineSizePriceArrayList.get(4).getBin());
                            paramQuan51.setText(wineSizePriceArrayList.get(4).getQuantity());
                            paramPrice51.setText(wineSizePriceArrayList.get(4).getPrice(collection));

                            paramImage5.setImageResource(wineSizePriceArrayList.get(4).getDrawable());

                            paramImage5.setVisibility(View.GONE);

                            ((View) paramImage5.getParent()).setVisibility(View.VISIBLE);

                            // The sixth row is the last; sizes beyond it have no views.
                            if (wineSizePriceArrayList.size() > 5) {


                                paramPrice6.setVisibility(showPrice);
                                paramBin6.setVisibility(showBin);
                                paramQuan6.setVisibility(showQuantity);
                                paramPrice61.setVisibility(showPrice);
                                paramBin61.setVisibility(showBin);
                                paramQuan61.setVisibility(showQuantity);

                                paramBin6.setText(wineSizePriceArrayList.get(5).getB(true));
                                paramQuan6.setText(wineSizePriceArrayList.get(5).getQ(true));
                                paramPrice6.setText(wineSizePriceArrayList.get(5).getP(true));
                                paramBin61.setText(wineSizePriceArrayList.get(5).getBin());
                                paramQuan61.setText(wineSizePriceArrayList.get(5).getQuantity());
                                paramPrice61.setText(wineSizePriceArrayList.get(5).getPrice(collection));

                                paramImage6.setImageResource(wineSizePriceArrayList.get(5).getDrawable());
                                paramImage6.setVisibility(View.GONE);

                                ((View) paramImage6.getParent()).setVisibility(View.VISIBLE);
                            }

                        }


                    }
                }
            }
        }

    }

    @Override
    public void itemSelected(Parcelable parcelable, String name) {
        wineDetailPresenter.changeVintage(name);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is given the wine loaded earlier, so getDataFromIntent must have set it
        // before the view is created.
        wineDetailPresenter = new ManagerWineDetailPresenter(wine, this);
    }

    /**
     * Presenter callback after an edit: the new wine replaces the stored one and the fields are
     * rebuilt from it.
     */
    @Override
    public void wineUpdated(Wine wine) {
        this.wine = wine;
        setFields();
    }

    @Override
    public void finish() {
        // Only closes the activity while attached, since getActivity() would otherwise be
        // unavailable.
        if (isAdded()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers a fragment destroyed before onViewCreated created the presenter.
        if (wineDetailPresenter != null) {
            wineDetailPresenter.detachView();
        }
    }

    @Override
    public void affirmativeClicked(int dialogId, Parcelable passThroughData) {
        switch (dialogId) {
            case ID_DELETE: {
                // Runs the delete only after the user confirms the ID_DELETE dialog.
                wineDetailPresenter.deleteWine();
                break;

            }
        }
    }

    /**
     * Host callbacks for paging and position, valid only between onAttach and onDetach.
     */
    private WineDetailInterface wineDetailInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement WineDetailInterface, or this cast throws
        // ClassCastException.
        wineDetailInterface = (WineDetailInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        wineDetailInterface = null;
    }

    @Override
    public void negativeClicked(int dialogId) {

    }
}
