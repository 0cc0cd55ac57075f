/*
 * Pages through the import rows of one type, one ImportRowFragment per row, starting at the row
 * whose id came in the intent. The rows are a copy of ImportRowsPresenter's list for that type. An
 * UpdateWineResults event re-reads that list, rebuilds the pages only when rows were added,
 * removed or reordered, and keeps the visible row where it can. moveToNext and moveToPrevious step
 * between pages and close the screen past either end.
 */
package com.lorlerel.manager.sections.imports.importrow;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.models.UpdateWineResults;
import com.lorlerel.manager.sections.imports.importrows.ImportRowType;
import com.lorlerel.manager.sections.imports.importrows.ImportRowsPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImportRowActivity extends BaseActivity {
    @BindView(R.id.pager)
    public ViewPager pager;

    private ArrayList<ImportRow> importRows = new ArrayList<>();
    private ImportRowType importRowType;
    private long importRowId;
    private FragmentStatePagerAdapter adapter;
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so updateWineResults is only delivered while
        // the activity lives.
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
        setContentView(R.layout.activity_import_row);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        importRowType = (ImportRowType) getIntent().getSerializableExtra("importRowType");
        // The list is copied, so later changes to the presenter's list are seen only when
        // updateWineResults compares the two; a missing importRowId becomes 0, which leaves the
        // pager on its first page unless a row has id 0.
        importRows = new ArrayList<>(ImportRowsPresenter.getImportRows(importRowType));
        importRowId = getIntent().getLongExtra("importRowId", 0);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        title.setText(getString(R.string.import_row_details));

        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                ImportRow importRow = importRows.get(position);
                // Each page gets its row id and whether it is the first or the last; for example,
                // with three rows, page 2 gets last set to true.
                ImportRowFragment fragment = ImportRowFragment.newInstance(importRowType, importRow.getId(), position == 0, position == importRows.size() - 1);
                first = false;
                return fragment;
            }

            @Override
            public int getCount() {
                return importRows.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so no
                // page keeps showing a row that moved.
                return POSITION_NONE;
            }

            @Override
            public Parcelable saveState() {
                Bundle bundle = (Bundle) super.saveState();
                if (bundle != null) {
                    // Saved fragment states are dropped, so pages are built fresh after the
                    // activity is recreated instead of being restored.
                    bundle.putParcelableArray("states", null);
                }
                return bundle;
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
                try {
                    // Errors while restoring pager state are logged and ignored, so the screen
                    // still opens.
                    super.restoreState(state, loader);
                } catch (Exception e) {
                    Log.e("TAG", "Error Restore State of Fragment : " + e.getMessage(), e);
                }
            }
        };

        pager.setAdapter(adapter);
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // kept.
        pager.setOffscreenPageLimit(0);

        setPagerPositionToImportRow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWineResults(UpdateWineResults updateWineResults) {
        ArrayList<ImportRow> rows = new ArrayList<>(ImportRowsPresenter.getImportRows(importRowType));
        // Pages are rebuilt only when rows were added, removed or moved; the row in view stays in view.
        boolean moved = rows.size() != importRows.size();
        for (int i = 0; !moved && i < rows.size(); i++) {
            moved = rows.get(i).getId() != importRows.get(i).getId();
        }
        // The id of the row on screen is read from the old list before that list is replaced, so
        // setPagerPositionToImportRow can find the same row in the new one.
        int current = pager.getCurrentItem();
        if (current < importRows.size()) {
            importRowId = importRows.get(current).getId();
        }
        importRows = rows;
        if (moved) {
            adapter.notifyDataSetChanged();
            setPagerPositionToImportRow();
            // A row in view that left this list takes its page along before the page can move on:
            // the next row now stands in its place, and after the last one the screen closes, as
            // moveToNext does.
            boolean inView = false;
            for (ImportRow row : importRows) {
                inView |= row.getId() == importRowId;
            }
            // For example, old ids [5, 7, 9] with page 2 shown and new ids [5, 7]: 9 is gone and 2
            // is past the end, so the screen closes; with page 1 shown and new ids [5, 9], the
            // pager stays on page 1, which now shows 9.
            if (!inView && current >= importRows.size()) {
                finish();
            }
        }
    }

    /**
     * Leaves the pager where it is when no row has importRowId.
     */
    public void setPagerPositionToImportRow() {
        for (int i = 0; i < importRows.size(); i++) {
            if (importRows.get(i).getId() == importRowId) {
                pager.setCurrentItem(i);
                break;
            }
        }
    }

    public void moveToNext() {
        if (importRows.size() > pager.getCurrentItem() + 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            finish();
        }
    }

    /**
     * On the first page there is no earlier row, so the screen closes.
     */
    public void moveToPrevious() {
        if (pager.getCurrentItem() == 0) {
            finish();
        }

        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    /**
     * Returns 0 both for the first row and for an id that is not in the list.
     */
    public int getCurrentIndex(long selectedRow) {
        if (importRows.size() == 0) {
            return 0;
        }

        int i = 0;
        for (ImportRow row : importRows) {
            if (row.getId() == selectedRow) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Never returns 0; an empty list counts as one row.
     */
    public int getTotalRowCount() {
        if (importRows.size() == 0) {
            return 1;
        }

        return importRows.size();
    }
}
