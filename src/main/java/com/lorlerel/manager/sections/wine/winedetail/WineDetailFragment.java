/*
 * Shows one wine's detail page and, in multirate mode, a rating list for the active party's
 * customers. getDataFromIntent reads the fragment arguments, looks the wine up through
 * WineDetailActivity.getWine and takes the collection from the static
 * CollectionDetailsPresenter.collection; the other methods read these fields. onViewCreated builds
 * the presenter and calls wineUpdated, which goes through setFields into setupWine or
 * setupBlindWine. setupLayout sets the page counter and arrows through the host's
 * WineDetailInterface. In multirate mode it also fills the rating list from PartyTools' active
 * party. Rating taps wait on a per-customer timer before they are handed to the presenter.
 */
package com.lorlerel.manager.sections.wine.winedetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerRateCard;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsPresenter;
import com.lorlerel.manager.sections.multirate.DisplayClaimCodeDialog;
import com.lorlerel.manager.sections.multirate.PartyTools;
import com.lorlerel.manager.sections.multirate.editparty.EditPartyActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextShortDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the MVP view for WineDetailPresenter and receives the rate cards' action clicks through
 * onSupplementaryItemClick.
 */
public class WineDetailFragment extends BaseFragment implements WineDetailMvpView, BaseAdapter.SupplementaryOnItemClickListener {
	/**
	 * Heading text holding the collection name, the optional group name and the badge, filled in
	 * setFields.
	 */
	@BindView(R.id.collectionGroup) protected WRTextView collectionGroup;
	@BindView(R.id.title) public WRTextView titleTextView;
	@BindView(R.id.grape_region_textview) public WRTextView grapeRegionTextView;
	@BindView(R.id.wine_image) public SimpleDraweeView wineImageView;
	@BindView(R.id.price_view) public WRTextView priceView;
	/**
	 * Container for size rows 1 to 3; paramLL2 holds rows 4 to 6 and is made visible only when
	 * there are more than three sizes.
	 */
	@BindView(R.id.param_ll) public View paramLL;
	@BindView(R.id.param_ll2) public View paramLL2;
	/**
	 * Each size row n has label views (paramPrice n, paramBin n, paramQuan n) and value views with
	 * a trailing 1 (for example paramPrice11), plus a size image.
	 */
	@BindView(R.id.param_price_1) public WRTextView paramPrice1;
	@BindView(R.id.param_bin_1) public WRTextView paramBin1;
	@BindView(R.id.param_quan_1) public WRTextView paramQuan1;
	@BindView(R.id.param_price_11) public WRTextView paramPrice11;
	@BindView(R.id.param_bin_11) public WRTextView paramBin11;
	@BindView(R.id.param_quan_11) public WRTextView paramQuan11;
	@BindView(R.id.param_image_1) public ImageView paramImage1;
	@BindView(R.id.param_price_2) public WRTextView paramPrice2;
	@BindView(R.id.param_bin_2) public WRTextView paramBin2;
	@BindView(R.id.param_quan_2) public WRTextView paramQuan2;
	@BindView(R.id.param_price_21) public WRTextView paramPrice21;
	@BindView(R.id.param_bin_21) public WRTextView paramBin21;
	@BindView(R.id.param_quan_21) public WRTextView paramQuan21;
	@BindView(R.id.param_image_2) public ImageView paramImage2;
	@BindView(R.id.param_price_3) public WRTextView paramPrice3;
	@BindView(R.id.param_bin_3) public WRTextView paramBin3;
	@BindView(R.id.param_quan_3) public WRTextView paramQuan3;
	@BindView(R.id.param_price_31) public WRTextView paramPrice31;
	@BindView(R.id.param_bin_31) public WRTextView paramBin31;
	@BindView(R.id.param_quan_31) public WRTextView paramQuan31;
	@BindView(R.id.param_image_3) public ImageView paramImage3;
	@BindView(R.id.param_price_4) public WRTextView paramPrice4;
	@BindView(R.id.param_bin_4) public WRTextView paramBin4;
	@BindView(R.id.param_quan_4) public WRTextView paramQuan4;
	@BindView(R.id.param_price_41) public WRTextView paramPrice41;
	@BindView(R.id.param_bin_41) public WRTextView paramBin41;
	@BindView(R.id.param_quan_41) public WRTextView paramQuan41;
	@BindView(R.id.param_image_4) public ImageView paramImage4;
	@BindView(R.id.param_price_5) public WRTextView paramPrice5;
	@BindView(R.id.param_bin_5) public WRTextView paramBin5;
	@BindView(R.id.param_quan_5) public WRTextView paramQuan5;
	@BindView(R.id.param_price_51) public WRTextView paramPrice51;
	@BindView(R.id.param_bin_51) public WRTextView paramBin51;
	@BindView(R.id.param_quan_51) public WRTextView paramQuan51;
	@BindView(R.id.param_image_5) public ImageView paramImage5;
	@BindView(R.id.param_price_6) public WRTextView paramPrice6;
	@BindView(R.id.param_bin_6) public WRTextView paramBin6;
	@BindView(R.id.param_quan_6) public WRTextView paramQuan6;
	@BindView(R.id.param_price_61) public WRTextView paramPrice61;
	@BindView(R.id.param_bin_61) public WRTextView paramBin61;
	@BindView(R.id.param_quan_61) public WRTextView paramQuan61;
	@BindView(R.id.param_image_6) public ImageView paramImage6;
	/**
	 * Shows the position as "k of n", set in setupLayout.
	 */
	@BindView(R.id.pageCount) protected WRTextView pageCount;
	@BindView(R.id.leftArrow) protected ImageView leftArrow;
	@BindView(R.id.rightArrow) protected ImageView rightArrow;
	@BindView(R.id.expand) public ImageView expand;
	@BindView(R.id.partyRL) public RelativeLayout partyRL;
	/**
	 * Gets an adapter only in multirate mode, inside setupLayout.
	 */
	@BindView(R.id.partyRatingsRV) protected RecyclerView partyRatingsRV;
	@BindView(R.id.partyName) public WRTextView partyName;
	@BindView(R.id.partyDesc) public WRTextView partyDesc;
	@BindView(R.id.partyDate) public WRTextView partyDate;
	@BindView(R.id.partyCount) public WRTextView partyCount;
	@BindView(R.id.expandParty) public ImageView expandParty;
	@BindView(R.id.partyBottomLL) public LinearLayout partyBottomLL;
	@BindView(R.id.switchParties) public WRButton switchParties;
	@BindView(R.id.refreshParty) public ImageView refreshParty;
	@BindView(R.id.refreshProgress) public ProgressBar refreshProgress;
	@BindView(R.id.editParty) public ImageView editParty;
	/**
	 * The {@link WineDetailPresenter} backing this view.
	 */
	private WineDetailPresenter wineDetailPresenter;

	/**
	 * The {@link BaseAdapter} backing the {@link RecyclerView}.
	 */
	private BaseAdapter adapter;

	/**
	 * Read from the arguments; the standalone factory never stores it, so Bundle.getLong returns 0
	 * for that case.
	 */
	public long ordering_id;
	private Wine wine;
	private Collection collection;
	public long wine_id;
	public long vintage_id;
	/**
	 * Starts expanded, but getDataFromIntent sets this to false in multirate mode so the header
	 * opens compact.
	 */
	private boolean expanded = true;
	/**
	 * Starts false, so the party's bottom row is treated as collapsed until the first tap on
	 * expandParty.
	 */
	private boolean partyExpanded;
	private boolean multirate;
	/**
	 * Holds at most one pending rating timer per customer. Keys are Customer objects, so lookups
	 * depend on Customer's equals and hashCode.
	 */
	private HashMap<Customer, CountDownTimer> countDownTimers = new HashMap<>();

	/**
	 * Toggles the header between compact and full. Collapsing hides grape/region, price and group
	 * and shrinks the image to 30 x 40 dp. Expanding redraws the wine and restores 94 x 125 dp.
	 */
	@OnClick(R.id.expand) public void expandClicked() {
		if (expanded) {
			expanded = false;
			grapeRegionTextView.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
			collectionGroup.setVisibility(View.GONE);

			// The cast requires the image's parent to be a RelativeLayout; any other parent throws
			// ClassCastException.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wineImageView.getLayoutParams();
			params.height = Tools.convertDpToPixel(40);
			params.width = Tools.convertDpToPixel(30);
			wineImageView.setLayoutParams(params);
			expand.setImageResource(R.drawable.ic_arrow_down_colored);
		} else {
			// expanded must be true before setupWine runs, because setupWine reads it to decide
			// whether to show the size rows and the single price.
			expanded = true;
			grapeRegionTextView.setVisibility(View.VISIBLE);
			collectionGroup.setVisibility(View.VISIBLE);
			// The redraw decides the price and size rows, so neither priceView nor the rows are
			// made visible directly here.
			if (collection != null && collection.isBlind()) {
				setupBlindWine();
			} else {
				setupWine();
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wineImageView.getLayoutParams();
			params.height = Tools.convertDpToPixel(125);
			params.width = Tools.convertDpToPixel(94);
			wineImageView.setLayoutParams(params);

			expand.setImageResource(R.drawable.ic_arrow_up_colored);
		}
	}

	/**
	 * Collapsing hides the description and the bottom row. Expanding shows the bottom row and lets
	 * setupParty decide the description's visibility, using the active party from PartyTools.
	 */
	@OnClick(R.id.expandParty) public void expandPartyClicked() {
		if (partyExpanded) {
			partyExpanded = false;
			partyDesc.setVisibility(View.GONE);
			partyBottomLL.setVisibility(View.GONE);
			expandParty.setImageResource(R.drawable.ic_arrow_down_colored);
		} else {
			partyExpanded = true;
			partyBottomLL.setVisibility(View.VISIBLE);
			setupParty(PartyTools.getInstance().getActiveParty());
			expandParty.setImageResource(R.drawable.ic_arrow_up_colored);
		}
	}

	@Override
	public void setupParty(Party party) {
		partyRL.setVisibility(View.VISIBLE);
		Tools.showOrHideTextView(party.getName(), partyName);
		Tools.showOrHideTextView(party.getDescription(), partyDesc);
		Tools.showOrHideTextView(Tools.getSlashFormat(Tools.convertAPITimeStampToDate(party.getReservation_at())), partyDate);
		// Set directly rather than through showOrHideTextView, so an empty party shows "0".
		partyCount.setText(Integer.toString(party.getCustomers().size()));

		if (PartyTools.getInstance().isWorking()) {
			refreshParty.setVisibility(View.GONE);
			refreshProgress.setVisibility(View.VISIBLE);
		} else {
			refreshParty.setVisibility(View.VISIBLE);
			refreshProgress.setVisibility(View.GONE);
			// Clears the indicator that refreshPartyPressed shows once PartyTools reports it is no
			// longer working.
			hideProgressIndicator();
		}

		updateCustomers();
	}

	/**
	 * Shows the text stored in shared preferences under the fixed key "5", or the price_info
	 * string when that key is absent.
	 */
	@OnClick(R.id.price_view) public void priceClicked() {
		DisplayTextShortDialog dialog = DisplayTextShortDialog.newInstance(null, Tools.getSharedPreferences().getString("5", getString(R.string.price_info)));
		dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
	}

	/**
	 * Lists the names of PartyTools' active parties and preselects the current one. A choice is
	 * matched back by a case-insensitive name compare. Each matching party is applied in turn, so
	 * with two equal names the last one stays active.
	 */
	@OnClick(R.id.switchParties) public void switchClicked() {
		ArrayList<Party> parties = PartyTools.getInstance().getActive();
		ArrayList<String> names = new ArrayList<>();
		for (Party party : parties) {
			names.add(party.getName());
		}

		SelectItemDialog dialog = SelectItemDialog.newInstance(PartyTools.getInstance().getActiveParty().getName(), names, new SelectItemDialog.SelectItemDialogListener() {
			@Override public void itemSelected(Parcelable key, String value) {
				for (Party party : PartyTools.getInstance().getActive()) {
					if (party.getName().equalsIgnoreCase(value)) {
						wineDetailPresenter.setActiveParty(party);
						setupParty(party);
					}
				}
			}
		});

		dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
	}

	/**
	 * Shows the progress indicator, then hands the current active party to the presenter again and
	 * redraws. setupParty hides the indicator at once unless PartyTools is working.
	 */
	@OnClick(R.id.refreshParty) public void refreshPartyPressed() {
		showProgressIndicator();
		wineDetailPresenter.setActiveParty(PartyTools.getInstance().getActiveParty());
		setupParty(PartyTools.getInstance().getActiveParty());
	}

	/**
	 * The edit screen receives the active party's id under the "party_id" extra.
	 */
	@OnClick(R.id.editParty) public void editPartyPressed() {
		Intent intent = new Intent(getActivity(), EditPartyActivity.class);
		intent.putExtra("party_id", PartyTools.getInstance().getActiveParty().getId());
		startActivity(intent);
	}

	/**
	 * For a blind collection the dialog gets a null image, so the wine's picture is not revealed.
	 */
	@OnClick(R.id.wine_image) public void wineImageClicked() {
		Tools.showImageDialog(collection != null && collection.isBlind() ? null : wine.getImage(true), getChildFragmentManager());
	}

	/**
	 * Paging is left to the host; setupLayout hides this arrow on the last wine.
	 */
	@OnClick(R.id.rightArrow) public void rightClicked() {
		wineDetailInterface.moveToNext();
	}

	@OnClick(R.id.leftArrow) public void leftClicked() {
		wineDetailInterface.moveToPrevious();
	}

	/**
	 * Factory for a wine outside a collection; "multirate" and "ordering_id" are not stored, so
	 * they read back as false and 0.
	 */
	public static WineDetailFragment newInstance(long wine_id, long vintage_id, boolean first_wine) {
		WineDetailFragment detailFragment = new WineDetailFragment();
		Bundle args = new Bundle();
		args.putBoolean("inCollection", false);
		args.putLong("wine_id", wine_id);
		args.putBoolean("firstWine", first_wine);
		args.putLong("vintage_id", vintage_id);
		detailFragment.setArguments(args);
		return detailFragment;
	}

	/**
	 * Factory for a wine opened from a collection, carrying the ordering id and the multirate
	 * flag.
	 */
	public static WineDetailFragment newInstance(long wine_id, long vintage_id, long ordering_id, boolean first_wine, boolean multirate) {
		WineDetailFragment detailFragment = new WineDetailFragment();
		Bundle args = new Bundle();
		args.putBoolean("inCollection", true);
		args.putBoolean("firstWine", first_wine);
		args.putLong("wine_id", wine_id);
		args.putLong("vintage_id", vintage_id);
		args.putLong("ordering_id", ordering_id);
		args.putBoolean("multirate", multirate);
		detailFragment.setArguments(args);
		return detailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_wine_detail, container, false);
	}

	/**
	 * getArguments is non-null here only because both factories set arguments. The static
	 * collection is taken first and then cleared when the wine has no group.
	 */
	@Override
	public void getDataFromIntent() {
		super.getDataFromIntent();

		multirate = getArguments().getBoolean("multirate");
		if (multirate) {
			expanded = false;
		}
		wine_id = getArguments().getLong("wine_id");
		collection = CollectionDetailsPresenter.collection;
		vintage_id = getArguments().getLong("vintage_id");
		ordering_id = getArguments().getLong("ordering_id");
		// The lookup may return null; only the group check below guards against that.
		wine = WineDetailActivity.getWine(wine_id, vintage_id, ordering_id);
		// A wine placed in no collection group (a purchase's) is shown without a collection.
		if (wine != null && wine.getWineGroup() == null) {
			collection = null;
		}
		// Calling setUserVisibleHint(false) also runs the override below, which writes the wine
		// name into the activity title.
		if (getArguments().getBoolean("firstWine")) {
			setUserVisibleHint(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Blind collections never put the wine name in the title.
		if (getActivity() != null && wine != null && (collection == null || !collection.isBlind())) {
			((WineDetailActivity)getActivity()).title.setText(wine.getName());
		}
	}

	@Override
	public void setupLayout() {
		super.setupLayout();

		// The int addition runs before the string joins, because concatenation goes left to right,
		// so index 2 prints as 3.
		pageCount.setText(wineDetailInterface.getCurrentIndex(wine)+1 + " " + getString(R.string.of) + " " + wineDetailInterface.getTotalWineCount());
		if (wineDetailInterface.getCurrentIndex(wine) == 0) {
			leftArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
		}
		if (wineDetailInterface.getCurrentIndex(wine) == wineDetailInterface.getTotalWineCount()-1) {
			rightArrow.setVisibility(View.GONE);
		} else {
			rightArrow.setVisibility(View.VISIBLE);
		}

		// The adapter must exist before setupParty, because setupParty calls updateCustomers,
		// which feeds the adapter.
		if (multirate) {
			adapter = new BaseAdapter(this, null);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			partyRatingsRV.setLayoutManager(layoutManager);
			partyRatingsRV.setAdapter(adapter);
			partyRatingsRV.addItemDecoration(new VerticalSpaceItemDecoration((int)partyRatingsRV.getContext().getResources().getDimension(R.dimen.padding_outside)));
			partyRatingsRV.setHasFixedSize(true);
			partyRatingsRV.setItemAnimator(new DefaultItemAnimator());

			// Returning false lets the RecyclerView still handle the touch for scrolling and
			// clicks after the keyboard is hidden.
			partyRatingsRV.setOnTouchListener((v, event) -> {
				Tools.hideKeyboard(v);
				return false;
			});

			setupParty(PartyTools.getInstance().getActiveParty());

			// Matches expanded being false in multirate mode: the expand toggle shows and the
			// header details start hidden.
			expand.setVisibility(View.VISIBLE);
			grapeRegionTextView.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
			collectionGroup.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wineImageView.getLayoutParams();
			params.height = Tools.convertDpToPixel(40);
			params.width = Tools.convertDpToPixel(30);
		}
	}

	/**
	 * Builds one CustomerRateCard per customer of the active party, bound to this page's
	 * vintage_id, and replaces the adapter's whole data set. Requires the adapter that setupLayout
	 * creates only in multirate mode.
	 */
	public void updateCustomers() {
		ArrayList updates = new ArrayList<>();

		for (Customer customer : PartyTools.getInstance().getActiveParty().getCustomers()) {
			updates.add(new CustomerRateCard(customer, vintage_id));
		}

		adapter.updateDataSet(updates);
	}

	/**
	 * Sets the reference to our {@link WineDetailInterface} once this Fragment
	 * is attached to a Context.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof WineDetailInterface) {
			wineDetailInterface = (WineDetailInterface) context;
		}
		else if (getParentFragment() != null && getParentFragment() instanceof WineDetailInterface) {
			wineDetailInterface = (WineDetailInterface) getParentFragment();
		}
	}

	/**
	 * Removes the reference to our {@link WineDetailInterface} when this Fragment
	 * is detached from Context.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		wineDetailInterface = null;
	}

	/**
	 * The reference to the hosting Activity or parent Fragment.
	 */
	public WineDetailInterface wineDetailInterface;

	/**
	 * Hides everything that identifies the wine: a blind label image, a generic "blind wine"
	 * title, and no price or size rows.
	 */
	private void setupBlindWine() {
		Tools.showImage(wineImageView, null, R.drawable.blind_label, Tools.convertDpToPixel(165), Tools.convertDpToPixel(200));
		titleTextView.setText(WineRing.getAppContext().getString(R.string.blind)+" "+WineRing.getAppContext().getString(R.string.wine));
		priceView.setVisibility(View.GONE);
		paramLL.setVisibility(View.GONE);
		paramLL2.setVisibility(View.GONE);
	}

	/**
	 * Fills name, grape and region on two lines, the image with a wine_grid fallback, then either
	 * the size table or the single price.
	 */
	private void setupWine() {
		Tools.showOrHideTextView(wine.getName(), titleTextView);
		grapeRegionTextView.setText(("" + wine.getGrape() + "\n" + wine.getRegion()));
		Tools.showImage(wineImageView, wine.getImage(true), R.drawable.wine_grid, Tools.convertDpToPixel(165), Tools.convertDpToPixel(200));

		Tag tag = wine.getCollectionTag();
		// Outside a collection there are no sizes to list, so the single price shows.
		ArrayList<Tag.WineSizePrice> wineSizes = collection == null ? new ArrayList<>() : tag.getOrderedWineSizes(collection, false);

		// Text is set first; the visibility of priceView is overridden below depending on the size
		// table and the expanded state.
		Tools.showOrHideTextView(wine.getPrice(), priceView);

		// The table shows only when there is at least one size and the header is expanded;
		// otherwise the else branch runs.
		if (wineSizes.size() > 0 && expanded) {
			// Each column's visibility comes from the collection's display flags and applies to
			// both the label and value views of every row.
			int price_visibility = collection.isDisplayPrice() ? View.VISIBLE : View.GONE;
			int quan_visibility = collection.isDisplayQuantity() ? View.VISIBLE : View.GONE;
			int bin_visibility = collection.isDisplayBin() ? View.VISIBLE : View.GONE;

			// Keeps price from showing twice: with per-size prices on, priceView is hidden; with
			// them off, priceView shows and the price columns are GONE.
			priceView.setVisibility(collection.isDisplayPrice() ? View.GONE : View.VISIBLE);
			paramLL.setVisibility(View.VISIBLE);
			paramPrice1.setVisibility(price_visibility);
			paramBin1.setVisibility(bin_visibility);
			paramQuan1.setVisibility(quan_visibility);

			paramPrice11.setVisibility(price_visibility);
			paramBin11.setVisibility(bin_visibility);
			paramQuan11.setVisibility(quan_visibility);

			// Labels come from getB, getQ and getP(false). Values come from getBin, getQuantity
			// and getPrice(collection) of the same size entry.
			paramBin1.setText(wineSizes.get(0).getB(false));
			paramQuan1.setText(wineSizes.get(0).getQ(false));
			paramPrice1.setText(wineSizes.get(0).getP(false));

			paramBin11.setText(wineSizes.get(0).getBin());
			paramQuan11.setText(wineSizes.get(0).getQuantity());
			paramPrice11.setText(wineSizes.get(0).getPrice(collection));

			paramImage1.setImageResource(wineSizes.get(0).getDrawable());
			paramImage1.setVisibility(View.VISIBLE);

			// Each deeper row fills only when the size count exceeds its index. Example: four
			// sizes fill rows 1 to 4 and show paramLL2, leaving rows 5 and 6 untouched. Sizes past
			// the sixth are not shown.
			if (wineSizes.size() > 1) {
				paramPrice2.setVisibility(price_visibility);
				paramBin2.setVisibility(bin_visibility);
				paramQuan2.setVisibility(quan_visibility);

				paramPrice21.setVisibility(price_visibility);
				paramBin21.setVisibility(bin_visibility);
				paramQuan21.setVisibility(quan_visibility);

				paramBin2.setText(wineSizes.get(1).getB(false));
				paramQuan2.setText(wineSizes.get(1).getQ(false));
				paramPrice2.setText(wineSizes.get(1).getP(false));

				paramBin21.setText(wineSizes.get(1).getBin());
				paramQuan21.setText(wineSizes.get(1).getQuantity());
				paramPrice21.setText(wineSizes.get(1).getPrice(collection));

				paramImage2.setImageResource(wineSizes.get(1).getDrawable());
				paramImage2.setVisibility(View.VISIBLE);

				if (wineSizes.size() > 2) {
					paramPrice3.setVisibility(price_visibility);
					paramBin3.setVisibility(bin_visibility);
					paramQuan3.setVisibility(quan_visibility);

					paramPrice31.setVisibility(price_visibility);
					paramBin31.setVisibility(bin_visibility);
					paramQuan31.setVisibility(quan_visibility);

					paramBin3.setText(wineSizes.get(2).getB(false));
					paramQuan3.setText(wineSizes.get(2).getQ(false));
					paramPrice3.setText(wineSizes.get(2).getP(false));

					paramBin31.setText(wineSizes.get(2).getBin());
					paramQuan31.setText(wineSizes.get(2).getQuantity());
					paramPrice31.setText(wineSizes.get(2).getPrice(collection));

					paramImage3.setImageResource(wineSizes.get(2).getDrawable());
					paramImage3.setVisibility(View.VISIBLE);

					if (wineSizes.size() > 3) {
						// The second container appears only from the fourth size onward.
						paramLL2.setVisibility(View.VISIBLE);
						paramPrice4.setVisibility(price_visibility);
						paramBin4.setVisibility(bin_visibility);
						paramQuan4.setVisibility(quan_visibility);

						paramPrice41.setVisibility(price_visibility);
						paramBin41.setVisibility(bin_visibility);
						paramQuan41.setVisibility(quan_visibility);

						paramBin4.setText(wineSizes.get(3).getB(false));
						paramQuan4.setText(wineSizes.get(3).getQ(false));
						paramPrice4.setText(wineSizes.get(3).getP(false));

						paramBin41.setText(wineSizes.get(3).getBin());
						paramQuan41.setText(wineSizes.get(3).getQuantity());
						paramPrice41.setText(wineSizes.get(3).getPrice(collection));

						paramImage4.setImageResource(wineSizes.get(3).getDrawable());
						paramImage4.setVisibility(View.VISIBLE);

						if (wineSizes.size() > 4) {
							paramPrice5.setVisibility(price_visibility);
							paramBin5.setVisibility(bin_visibility);
							paramQuan5.setVisibility(quan_visibility);

							paramPrice51.setVisibility(price_visibility);
							paramBin51.setVisibility(bin_visibility);
							paramQuan51.setVisibility(quan_visibility);

							paramBin5.setText(wineSizes.get(4).getB(false));
							paramQuan5.setText(wineSizes.get(4).getQ(false));
							paramPrice5.setText(wineSizes.get(4).getP(false));

							paramBin51.setText(wineSizes.get(4).getBin());
							paramQuan51.setText(wineSizes.get(4).getQuantity());
							paramPrice51.setText(wineSizes.get(4).getPrice(collection));

							paramImage5.setImageResource(wineSizes.get(4).getDrawable());
							paramImage5.setVisibility(View.VISIBLE);

							if (wineSizes.size() > 5) {
								paramPrice6.setVisibility(price_visibility);
								paramBin6.setVisibility(bin_visibility);
								paramQuan6.setVisibility(quan_visibility);

								paramPrice61.setVisibility(price_visibility);
								paramBin61.setVisibility(bin_visibility);
								paramQuan61.setVisibility(quan_visibility);

								paramBin6.setText(wineSizes.get(5).getB(false));
								paramQuan6.setText(wineSizes.get(5).getQ(false));
								paramPrice6.setText(wineSizes.get(5).getP(false));

								paramBin61.setText(wineSizes.get(5).getBin());
								paramQuan61.setText(wineSizes.get(5).getQuantity());
								paramPrice61.setText(wineSizes.get(5).getPrice(collection));

								paramImage6.setImageResource(wineSizes.get(5).getDrawable());
								paramImage6.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		} else {
			// With no sizes, or with the header collapsed, the single price follows expanded and
			// both row containers are hidden.
			priceView.setVisibility(expanded ? View.VISIBLE : View.GONE);
			paramLL.setVisibility(View.GONE);
			paramLL2.setVisibility(View.GONE);
		}
	}

	/**
	 * Reveals the scroll view, builds the heading, then picks the blind or normal layout.
	 */
	private void setFields() {
		getView().findViewById(R.id.scrollview).setVisibility(View.VISIBLE);

		// Without a collection there is no heading, badge or blind layout.
		if (collection == null) {
			collectionGroup.setVisibility(View.GONE);
			setupWine();
			return;
		}

		// The badge is appended only when it is not blank.
		String wineBadge = wine.getBadge(collection);
		if (collection.isDisplayGroupHeadings()) {
			// Example: collection "Spring", group "Reds" and a blank badge give "Spring  /  Reds".
			// getDataFromIntent clears collection when the wine has no group, so the wine loaded
			// there has one.
			collectionGroup.setText((collection.getName() + "  /  " + wine.getWineGroup().getGroup().getName() + (!Tools.isNullOrWhitespace(wineBadge) ? " / " + wineBadge : "")));
		} else {
			collectionGroup.setText((collection.getName() + (!Tools.isNullOrWhitespace(wineBadge) ? " / " + wineBadge : "")));
		}

		if (collection.isBlind()) {
			setupBlindWine();
		} else {
			setupWine();
		}
	}

	/**
	 * Called immediately after {@link #onCreateView} has returned, but before any saved state
	 * has been restored in to the view.
	 * Sets up the {@link WineDetailPresenter} and fills in the wine's fields.
	 *
	 * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
	 * @param savedInstanceState The Bundle of saved state to restore the Activity from.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set up the WineDetailPresenter
		wineDetailPresenter = new WineDetailPresenter(wine, this);

		// fill in the fields for the current wine
		wineUpdated(wine);
	}

	@Override
	public void wineUpdated(Wine wine) {
		this.wine = wine;
		setFields();
	}

	/**
	 * Finish the Activity. This operation is required as a part of the MVP pattern. The
	 * {@link WineDetailPresenter} cannot have a hard link to the Android framework, so
	 * it must use this hook to close the screen.
	 */
	@Override
	public void finish() {
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Detach this view from the presenter when the Fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The presenter is created only in onViewCreated, so it can still be null here.
		if (wineDetailPresenter != null) {
			wineDetailPresenter.detachView();
		}
	}

	/**
	 * Actions 1 to 4 are passed on as the rating value itself. Action 5 shows the customer's claim
	 * code and action 6 asks the presenter to update the name. Other actions, and items that are
	 * not rate cards, do nothing.
	 */
	@Override public void onSupplementaryItemClick(int action, int position) {
		IFlexible item = adapter.getItem(position);

		if (item instanceof CustomerRateCard) {
			CustomerRateCard customerRateCard = ((CustomerRateCard) item);
			if (action == 1) {
				createRating(customerRateCard, action);
			} else if (action == 2) {
				createRating(customerRateCard, action);
			} else if (action == 3) {
				createRating(customerRateCard, action);
			} else if (action == 4) {
				createRating(customerRateCard, action);
			} else if (action == 5) {
				DisplayClaimCodeDialog dialog = DisplayClaimCodeDialog.newInstance(customerRateCard.getCustomer().getId(), customerRateCard.getCustomer().getClaim_code());
				dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
			} else if (action == 6) {
				wineDetailPresenter.updateCustomerName(customerRateCard.getCustomer());
			}
		}
	}

	/**
	 * Debounces rating taps per customer. Each tap cancels that customer's pending timer and
	 * starts a one-second one, so only the last tap within a second is sent. Example: tapping 2
	 * then 4 quickly sends only 4.
	 */
	public void createRating(CustomerRateCard customerRateCard, int rating) {
		if (countDownTimers.get(customerRateCard.getCustomer()) != null) {
			countDownTimers.get(customerRateCard.getCustomer()).cancel();
		}

		// Only onFinish matters; the 500 ms tick does nothing.
		CountDownTimer countDownTimer = new CountDownTimer(1000, 500) {
			@Override public void onTick(long millisUntilFinished) {

			}

			@Override public void onFinish() {
				// Skips the work if the fragment has left its host before the timer ends.
				if (isAdded()) {
					if (wineDetailPresenter.isBusy()) {
						// While the presenter is busy, the rating waits another second by
						// restarting through this method, which also replaces the map entry.
						createRating(customerRateCard, rating);
					} else {
						// An existing rating tag is reused, so a second rating updates that tag
						// rather than building a new one.
						Tag tag = customerRateCard.getRatingTag() != null ? customerRateCard.getRatingTag() : new Tag();
						tag.setCustomerId(customerRateCard.getCustomer().getId());
						tag.setTagged_in_collection_id(collection.getId());
						tag.setValue(Integer.toString(rating));
						// The year comes from the wine's most recent vintage, not from vintage_id.
						tag.setYear(wine.getMostRecentVintage().getYear());
						tag.setWineId(wine.getId());
						tag.setLocation(collection.getVenueName());
						tag.setType("rating");
						customerRateCard.setRatingTag(tag);
						wineDetailPresenter.createRating(customerRateCard);
					}
				}
			}
		};

		// Stored so a later tap for the same customer can cancel this timer.
		countDownTimers.put(customerRateCard.getCustomer(), countDownTimer);
		countDownTimer.start();
	}
}
