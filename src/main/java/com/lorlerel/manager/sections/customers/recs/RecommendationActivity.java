/*
 * Shows one recommendation passed in the intent: its name as the title, its list items in a
 * recycler view, its message in a dialog at start, and its style in a dialog when a Recommendation
 * item is tapped. The event bus is registered in onCreate and removed in onDestroy.
 */
package com.lorlerel.manager.sections.customers.recs;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Recommendation;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextDialog;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextShortDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class RecommendationActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

  @BindView(R.id.recycler_view)
  public RecyclerView recyclerView;

  private BaseAdapter adapter;

  // Data
  private Recommendation recommendation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // showMessage reads recommendation, so getDataFromIntent must have filled it by now; no dialog
    // appears when the message is null or whitespace.
    showMessage();

    // Paired with removeEventBus in onDestroy, so the subscription ends with the activity.
    registerEventBus();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    removeEventBus();
  }

  @Override
  public void setContentView() {
    super.setContentView();

    setContentView(R.layout.activity_recommendation);
  }

  @Override
  public void getDataFromIntent() {
    super.getDataFromIntent();

    // The extra must be present, because setupLayout and showMessage dereference recommendation
    // without a null check.
    recommendation = getIntent().getParcelableExtra("recommendation");
  }

  @Override
  public void setupLayout() {
    super.setupLayout();

    title.setText(recommendation.getName());

    adapter = new BaseAdapter(this);

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);

    recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext()
        .getResources().getDimension(R.dimen.padding_outside)));

    // Returning false leaves the touch unconsumed, so the list still scrolls while any open
    // keyboard is hidden.
    recyclerView.setOnTouchListener((view, motionEvent) -> {
      Tools.hideKeyboard(view);
      return false;
    });

    // Headers are shown from the first layout, and the items come from the recommendation itself.
    adapter.setDisplayHeadersAtStartUp(true);
    adapter.updateDataSet(recommendation.getRecommendationListItems());
  }

  private void showMessage() {
    if (!Tools.isNullOrWhitespace(recommendation.getMessage())) {
      DisplayTextDialog dialog = DisplayTextDialog.newInstance(null, recommendation.getMessage());
      dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }
  }

  @Override
  public boolean onItemClick(View view, int position) {
    // Only Recommendation items open the anchored-style dialog; returning false reports the click
    // as not handled.
    if (adapter.getItem(position) instanceof Recommendation) {
      DisplayTextShortDialog dialog = DisplayTextShortDialog.newInstance("", getString(R.string.anchored_style) + "\n\n"
          + recommendation.getStyle().getName() + "\n"
          + recommendation.getStyle().getDescription());
      dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    return false;
  }

}
