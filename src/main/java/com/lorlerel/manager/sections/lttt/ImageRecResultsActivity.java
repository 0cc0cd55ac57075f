/*
 * Shows the candidate wines matched to an image passed in the "image" extra, laid out in a grid
 * list. Tapping a Wine posts an LTTT event that wraps it and closes the screen. While the screen
 * is alive it stays registered on EventBus, and updateWine replaces matching items when Wine
 * events arrive.
 */
package com.lorlerel.manager.sections.lttt;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.LTTT;
import com.lorlerel.manager.models.Media;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.findwines.match.ImageRecMatchTools;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageRecResultsActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

  @BindView(R.id.recycler_view)
  protected RecyclerView recyclerView;

  private Media image;
  private BaseAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registration here pairs with removeEventBus in onDestroy and lets updateWine receive Wine
    // posts.
    registerEventBus();
  }

  @Override
  public void getDataFromIntent() {
    super.getDataFromIntent();

    image = getIntent().getParcelableExtra("image");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume, including the first display.
    ImageRecMatchTools.getInstance().clearData(true);
  }

  @Override
  public void setContentView() {
    super.setContentView();

    setContentView(R.layout.activity_image_rec_results);
  }

  @Override
  public void setupLayout() {
    super.setupLayout();

    // With no image extra, the title, adapter and list are not set up.
    if (image == null) {
      return;
    }

    title.setText(getString(R.string.select_wine));

    // Setup adapter
    adapter = new BaseAdapter(this);
    adapter.setAnimationEntryStep(false);
    adapter.setAnimationOnForwardScrolling(true);
    adapter.setAnimationOnReverseScrolling(true);

    // Set layout manager
    recyclerView.setLayoutManager(new GridLayoutManager(this, adapter));

    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    // Detect any touch event on layouts and hide keyboard
    recyclerView.setOnTouchListener((View v, MotionEvent event) -> {
      Tools.hideKeyboard(v);
      return false;
    });

    // The padding_outside dimension is truncated to whole pixels for the vertical spacing between
    // items.
    recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) (recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside))));

    adapter.updateDataSet(image.getPotentialMatchResults());
  }

  @Override
  public boolean onItemClick(View view, int position) {
    // Only Wine items react, and any other item type is ignored.
    IFlexible item = adapter.getItem(position);
    if (item instanceof Wine) {
      Wine wine = (Wine) item;

      EventBus.getDefault().post(new LTTT(wine));

      finish();
    }

    return false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    removeEventBus();
  }

  /**
   * MAIN delivery keeps adapter changes on the UI thread whichever thread posted the Wine.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void updateWine(Wine wine) {
    adapter.updateItem(wine);
  }
}
