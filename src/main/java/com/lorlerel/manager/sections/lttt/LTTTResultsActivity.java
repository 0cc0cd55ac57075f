/*
 * Shows a list of Wine items, passed in through the launching Intent, in a RecyclerView backed by
 * BaseAdapter. The base activity's hooks set the order of work. getDataFromIntent reads the
 * "wines" extra into the wines field, and setContentView picks the layout. setupLayout then builds
 * the adapter and grid and loads that list, so the extra must be read before setupLayout runs.
 */
package com.lorlerel.manager.sections.lttt;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

public class LTTTResultsActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

	private BaseAdapter adapter;
	/**
	 * Starts empty, but getDataFromIntent replaces it with whatever the extra holds, which is null
	 * when the Intent carries no "wines" extra.
	 */
	private ArrayList<Wine> wines = new ArrayList<>();

	@BindView(R.id.recycler_view) protected RecyclerView recyclerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEventBus();
	}

	@Override
	public void getDataFromIntent() {
		super.getDataFromIntent();
		wines = getIntent().getParcelableArrayListExtra("wines");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_image_rec_results);
	}

	@Override
	public void setupLayout() {
		super.setupLayout();

		title.setText(getString(R.string.instant_rec_results));
		adapter = new BaseAdapter(this);
		adapter.setAnimationEntryStep(false);
		adapter.setAnimationOnForwardScrolling(true);
		adapter.setAnimationOnReverseScrolling(true);

		recyclerView.setLayoutManager(new GridLayoutManager(this, adapter));
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Touching the list hides the soft keyboard. Returning false leaves the touch unconsumed,
		// so scrolling and item clicks still reach the RecyclerView.
		recyclerView.setOnTouchListener((v, event) -> {
			Tools.hideKeyboard(v);
			return false;
		});
		// Spacing between rows comes from the padding_outside dimension, truncated to whole pixels
		// by the int cast.
		recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));

		adapter.updateDataSet(wines);
	}

	@Override
	public boolean onItemClick(View view, int position) {
		IFlexible iflexible = adapter.getItem(position);
		if(iflexible instanceof Wine) {
			Wine wine = (Wine) iflexible;
		}
		return false;
	}
}
