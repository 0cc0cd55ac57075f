/*
 * Shows one import's rows across four tabs, one ImportRowsFragment per ImportRowType, and lets the
 * user add the import to their collection. The import id comes from the intent extras or, failing
 * that, the data URI, and is handed to ImportRowsPresenter. When the presenter reports a loaded
 * import, the first load builds the pager. Later loads broadcast UpdateWineResults so each tab
 * reloads its rows. Fragments ask for a reload through ImportRowsInterface.refresh. The overflow
 * menu opens a two-choice dialog, then a confirmation, then calls addToCollection.
 */
package com.lorlerel.manager.sections.imports.importrows;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.material.snackbar.Snackbar;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.models.Import;
import com.lorlerel.manager.models.UpdateWineResults;
import com.lorlerel.manager.tools.Fonts;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ImportRowsActivity extends BaseActivity implements ImportRowsMvpView, ImportRowsFragment.ImportRowsInterface, MultipleChoiceDialog.MultipleChoiceInterface,
        ConfirmationDialog.ConfirmInterface {
    /**
     * Request ids used to tell dialog callbacks apart. ID_ADD is checked only in optionClicked,
     * and ID_APPEND and ID_OVERRIDE only in affirmativeClicked.
     */
    private static final int ID_ADD = 0;
    private static final int ID_APPEND = 1;
    private static final int ID_OVERRIDE = 2;

    private ImportRowsPresenter presenter;
    private FragmentStatePagerAdapter adapter;
    private String dots = ".";
    private long import_id;
    /**
     * When present, this is dismissed and cleared once an import finishes loading.
     */
    private Snackbar snackbar;

    @BindView(R.id.pager)
    public ViewPager pager;
    @BindView(R.id.tabs)
    public PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // import_id is passed by value, so the presenter keeps whatever the field holds after
        // super.onCreate returns. A later change to the field does not reach it.
        presenter = new ImportRowsPresenter(import_id, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        Bundle extras = getIntent().getExtras();
        // Bundle.getLong returns 0 for a missing key, and 0 is what triggers the URI fallback
        // below.
        import_id = extras != null ? extras.getLong("import_id") : 0;

        // Falls back to the data URI. The id is taken only when both import_id and collection_id
        // are non-blank, and collection_id itself is never read. A non-numeric import_id is
        // ignored and leaves 0.
        if (import_id == 0 && getIntent().getData() != null) {
            if (!Tools.isNullOrWhitespace(getIntent().getData().getQueryParameter("import_id")) && !Tools.isNullOrWhitespace(getIntent().getData().getQueryParameter("collection_id"))) {
                try {
                    import_id = Long.parseLong(getIntent().getData().getQueryParameter("import_id"));
                } catch (NumberFormatException e) {
                    import_id = 0;
                }
            }
        }
    }

    @Override
    public void loadImportDone(Import importObj) {
        // The UI is updated before the snackbar is dismissed.
        this.updateUI(importObj);

        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    @Override
    public void updateUI(Import importObj) {
        title.setText(importObj.getName());

        // The adapter is built only on the first load. Later loads post UpdateWineResults, which
        // reaches subscribers such as ImportRowsFragmentPresenter.updateWineResults, where the
        // list is reloaded.
        if (pager.getAdapter() == null) {
            setupAdapter();
        } else {
            EventBus.getDefault().post(new UpdateWineResults());
        }
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_import_rows);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        toggleToolbarDivider(false);
    }

    /**
     * Styles the tab strip, then attaches a four-page adapter whose pages and titles are derived
     * from tab positions.
     */
    private void setupAdapter() {
        tabs.setIndicatorColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.selected));
        tabs.setIndicatorHeight(10);
        tabs.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
        // A color value of 0 is fully transparent, which hides the divider and underline.
        tabs.setDividerColor(0);
        tabs.setUnderlineColor(0x00000000);
        tabs.setTextSize(Math.round(getResources().getDimension(R.dimen.font_title)));
        tabs.setTypeface(Fonts.getInstance().wrFontBold, Typeface.NORMAL);

        // Four tabs match the four ImportRowType constants. A higher count would add extra IGNORED
        // tabs, because the position mapping falls through to IGNORED.
        int tabCount = 4;

        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImportRowsFragment.newInstance(ImportRowType.getImportRowTypeBasedOffTabPosition(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Builds the title as the label followed by the row count for that tab. For
                // example, 3 confirmed rows give "<confirmed label> (3)". Counts are recomputed
                // when tabs.notifyDataSetChanged runs.
                return ImportRowType.getImportRowTypeBasedOffTabPosition(position).getName() + " (" + ImportRowsPresenter.getImportRows(ImportRowType.getImportRowTypeBasedOffTabPosition(position)).size() + ")";
            }

            @Override
            public Parcelable saveState() {
                // Nulling the "states" array drops each page's saved fragment state from the
                // bundle, so it is kept out of the activity's saved instance state.
                Bundle bundle = (Bundle) super.saveState();
                if (bundle != null) {
                    // Discard the saved fragment states
                    bundle.putParcelableArray("states", null);
                }
                return bundle;
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
                // Any failure during restore is logged and swallowed, so the pager carries on
                // instead of crashing.
                try {
                    super.restoreState(state, loader);
                } catch (Exception e) {
                    Log.e("TAG", "Error Restore State of Fragment : " + e.getMessage(), e);
                }
            }

            @Override
            public int getCount() {
                return tabCount;
            }
        };

        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }

    @Override
    public void refresh() {
        // Reached from a fragment's pull-to-refresh or empty-list button through
        // ImportRowsInterface.
        presenter.pulledToRefresh();
    }

    @Override
    public void notifyDataSetChanged() {
        // adapter is assigned only in setupAdapter, so this may run only after the first updateUI.
        // The tab strip is notified too, so the titles show the new counts.
        adapter.notifyDataSetChanged();
        tabs.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_import_rows, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_overflow: {
                // The list order fixes the positions: 0 means append and 1 means override, as read
                // in optionClicked.
                ArrayList<String> list = new ArrayList<>();
                list.add(getString(R.string.append));
                list.add(getString(R.string.override));

                MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(ID_ADD, getString(R.string.how_like_add), list);
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void optionClicked(int requestId, Parcelable parcelable, int position, String value) {
        // Each choice opens its own confirmation dialog, and nothing is changed until the user
        // confirms. Other positions are ignored.
        if (requestId == ID_ADD) {
            if (position == 0) {
                ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_APPEND, getString(R.string.append_sure), getString(R.string.append));
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
            } else if (position == 1) {
                ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_OVERRIDE, getString(R.string.override_sure), getString(R.string.override));
                dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void affirmativeClicked(int requestId, Parcelable parcelable) {
        // Append maps to addToCollection(false) and override to addToCollection(true).
        if (requestId == ID_APPEND) {
            presenter.addToCollection(false);
        } else if (requestId == ID_OVERRIDE) {
            presenter.addToCollection(true);
        }
    }

    @Override
    public void negativeClicked(int i) {

    }
}
