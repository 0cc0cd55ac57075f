/*
 * Shows the collection's filtered wines as swipeable pages, one ManagerWineDetailFragment per
 * wine, opening on the wine whose ordering id came in the intent. The list is copied from
 * ManagerCollectionDetailsPresenter's static results when intent data is read and copied again on
 * each UpdateWineResults event, after which every page is rebuilt. A Wine event moves the pager to
 * that wine's ordering. The activity also answers the fragments' WineDetailInterface queries for
 * index and count, and handles their next and previous moves.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.UpdateWineResults;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsPresenter;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailInterface;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagerWineDetailActivity extends BaseActivity implements WineDetailInterface {
   @BindView(R.id.pager) public ViewPager pager;
   /**
    * Being static, the list is shared by every instance and outlives any one of them. It is
    * replaced with a new copy rather than mutated in place.
    */
   private static ArrayList<Wine> wines = new ArrayList<>();
   /**
    * Stays true only until the adapter builds its first fragment, so only that first page is
    * created with the flag set.
    */
   private boolean firstWine = true;
   private long orderingId;
   private FragmentStatePagerAdapter adapter;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The activity is registered here and removed in onDestroy, so it receives events for its
      // whole lifetime, including while in the background.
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
      setContentView(R.layout.activity_wine_detail);
   }

   @Override
   public void getDataFromIntent() {
      super.getDataFromIntent();
      if (ManagerCollectionDetailsPresenter.wineResults != null && ManagerCollectionDetailsPresenter.wineResults.getFilteredWines() != null) {
         wines = new ArrayList<>(ManagerCollectionDetailsPresenter.wineResults.getFilteredWinesWithoutBlanks());
         // Defaults to 0 when the extra is missing, so setPagerPositionToWine then moves the pager
         // only if some wine has ordering id 0.
         orderingId = getIntent().getLongExtra("orderingId", 0);
      } else {
         finish();
      }
   }

   @Override
   public void setupLayout() {
      super.setupLayout();
      title.setText(getString(R.string.wine_details));

      adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
         @Override
         public Fragment getItem(int position) {
            Wine wine = wines.get(position);
            if (wine.getId() < 0) {
               //blank wine that won't be shown
               finish();
            }
            ManagerWineDetailFragment fragment = ManagerWineDetailFragment.newInstance(wine.getOrdering().getId(), firstWine);
            firstWine = false;
            return fragment;
         }

         public Parcelable saveState() {
            // Clears the saved fragment states from the bundle, so after a restore each page is
            // built fresh instead of from its saved state.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
               bundle.putParcelableArray("states", null);
            }
            return bundle;
         }

         @Override
         public void restoreState(Parcelable state, ClassLoader loader) {
            // Any exception while restoring is logged and swallowed, so a bad saved state does not
            // crash the activity.
            try {
               super.restoreState(state, loader);
            } catch (Exception e) {
               Log.e("TAG", "Error Restore State of Fragment : " + e.getMessage(), e);
            }
         }

         @Override
         public int getCount() {
            return wines.size();
         }

         @Override
         public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as removed on notifyDataSetChanged, so each
            // one is recreated from the new list.
            return POSITION_NONE;
         }
      };
      pager.setAdapter(adapter);
      pager.setOffscreenPageLimit(0);
      // Runs after the adapter is attached so setCurrentItem has pages to move to.
      setPagerPositionToWine();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void updateWineResults(UpdateWineResults updateWineResults) {
      wines = new ArrayList<>(ManagerCollectionDetailsPresenter.wineResults.getFilteredWinesWithoutBlanks());
      adapter.notifyDataSetChanged();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void updateWine(Wine wine) {
      orderingId = wine.getOrdering().getId();
      setPagerPositionToWine();
   }

   /**
    * Linear search by ordering id. For example, with ids [5, 9, 12] and orderingId 9 the pager
    * moves to page 1, and when nothing matches it stays where it is.
    */
   public void setPagerPositionToWine() {
      for (int i = 0; i < wines.size(); i++) {
         if (wines.get(i).getOrdering().getId() == orderingId) {
            pager.setCurrentItem(i);
            return;
         }
      }
   }

   @Override
   public int getCurrentIndex(Wine wine) {
      // indexOf compares with Wine.equals and returns -1 when the wine is not in the current list.
      return wines.indexOf(wine);
   }

   @Override
   public int getTotalWineCount() {
      return wines.size();
   }

   @Override
   public void moveToNext() {
      // ViewPager clamps the requested item to the valid range, so moving past the last page or
      // before the first leaves the pager on the edge page.
      pager.setCurrentItem(pager.getCurrentItem() + 1);
   }

   @Override
   public void moveToPrevious() {
      pager.setCurrentItem(pager.getCurrentItem() - 1);
   }
}
