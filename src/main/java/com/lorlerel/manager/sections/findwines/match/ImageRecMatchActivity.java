/*
 * Shows one ImageRecMatchFragment per captured file in a pager, reading the file list from the
 * ImageRecMatchTools singleton each time the adapter is queried. The activity subscribes to
 * PotentialMatch events, which the capture presenter posts after each recognition result, and then
 * rebuilds its pages so they show new results.
 */
package com.lorlerel.manager.sections.findwines.match;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.views.WRViewPager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageRecMatchActivity extends BaseActivity {

    @BindView(R.id.pager) public WRViewPager pager;

    private FragmentStatePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.registerEventBus();
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_image_rec_match);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        title.setText(getString(R.string.match_results));

        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return ImageRecMatchFragment.newInstance(ImageRecMatchTools.getInstance().getFiles().get(position));
            }

            @Override
            public int getCount() {
                return ImageRecMatchTools.getInstance().getFiles().size();
            }

            @Override
            public Parcelable saveState() {
                // Fragment states are dropped from the saved bundle, so restored pages are created
                // fresh rather than from stale state.
                Bundle bundle = (Bundle) super.saveState();
                if (bundle != null) {
                    bundle.putParcelableArray("states", null);
                }
                return bundle;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged recreate every page, so each fragment
                // reloads its file's latest results.
                return POSITION_NONE;
            }
        };

        pager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        super.removeEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMatch(PotentialMatch potentialMatch) {
        adapter.notifyDataSetChanged();
    }

    public void finishUp() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Outside multi mode, the Up button discards the most recently captured file before
            // leaving.
            if (!ImageRecMatchTools.getInstance().isMultiMode())
                ImageRecMatchTools.getInstance().removeLast();
        }
        return super.onOptionsItemSelected(item);
    }

    public void moveToNext() {
        // ViewPager keeps the index within its page count, so this does nothing on the last page.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    public void moveToPrevious() {
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }
}
