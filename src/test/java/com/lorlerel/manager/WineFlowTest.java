package com.lorlerel.manager;

import static org.junit.Assert.assertNotNull;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.GroupHeader;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsPresenter;
import com.lorlerel.manager.sections.accounts.SubscriptionTools;
import com.lorlerel.manager.sections.channels.ChannelsTools;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.tools.ManagerUploadDirtyWines;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.lorlerel.manager.sections.wine.managerwinedetail.ManagerWineDetailActivity;
import com.lorlerel.manager.sections.wine.managerwinedetail.ManagerWineDetailFragment;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import org.junit.Before;
import org.robolectric.Robolectric;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/** Shared steps of the wine jobs (J23-J29, J61), from the seed channel's collection 21. */
public abstract class WineFlowTest extends AppTest {

    /** The app's statics outlive a test in this JVM: start each test as a new process would. */
    @Before
    public void freshStatics() throws Exception {
        setStatic(Tools.class, "sharedPreferences", null);
        setStatic(Tools.class, "user", null);
        setStatic(ChannelsTools.class, "channelsTools", null);
        setStatic(SubscriptionTools.class, "subscriptionTools", null);
        setStatic(ManagerCollectionDetailsPresenter.class, "collection", null);
        setStatic(ManagerCollectionDetailsPresenter.class, "wineResults", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** J13 -> J17: taps collection 21 in the manage-collections list and waits until its wines are loaded. */
    protected ManagerCollectionDetailsActivity openManager() throws Exception {
        HomeActivity home = openChannel();
        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Collection.class, c -> c.getId() == COLLECTION);
        ManagerCollectionDetailsActivity manager = nextOf(ManagerCollectionDetailsActivity.class);
        Fragment fragment = manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Field presenter = fragment.getClass().getDeclaredField("collectionDetailsPresenter");
        presenter.setAccessible(true);
        waitFor("wines of the collection", () -> {
            try {
                return ((ManagerCollectionDetailsPresenter) presenter.get(fragment)).isDoneLoading();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        idle();
        return manager;
    }

    protected RecyclerView managerList(ManagerCollectionDetailsActivity manager) {
        return manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recycler_view);
    }

    /** J23: taps a wine of the managed collection and opens its detail pages. */
    protected ManagerWineDetailActivity openWine(long wineId) throws Exception {
        ManagerCollectionDetailsActivity manager = openManager();
        tapRow(managerList(manager), Wine.class, w -> w.getId() == wineId);
        return nextOf(ManagerWineDetailActivity.class);
    }

    /** The detail page showing the wine, once drawn (pages are rebuilt after each edit). */
    protected ManagerWineDetailFragment page(ManagerWineDetailActivity detail, long wineId) {
        String name = store.get("wines", wineId).get("name").getAsString();
        ManagerWineDetailFragment[] page = new ManagerWineDetailFragment[1];
        waitFor("page of " + name, () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof ManagerWineDetailFragment && f.getView() != null && f.isResumed()
                        && name.contentEquals(((ManagerWineDetailFragment) f).titleTextView.getText())) {
                    page[0] = (ManagerWineDetailFragment) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Taps the add ("+") or edit button of a group header in the manage screen. */
    protected void tapHeader(ManagerCollectionDetailsActivity manager, String group, int button) {
        RecyclerView list = managerList(manager);
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof GroupHeader && group.equals(((GroupHeader) adapter.getItem(i)).getGroup().getName())) {
                list.scrollToPosition(i);
                idle();
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no group " + group);
    }

    /** The dialog of the given type that a fragment manager shows now. */
    protected <T extends DialogFragment> T dialog(FragmentManager manager, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : manager.getFragments()) {
                if (type.isInstance(f) && f.getView() != null && !f.isRemoving()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Taps an option of the multiple-choice dialog shown by the fragment manager. */
    protected void choose(FragmentManager manager, String option) {
        MultipleChoiceDialog dialog = dialog(manager, MultipleChoiceDialog.class);
        for (int i = 1; i <= 11; i++) {
            TextView button = dialog.getView().findViewById(app.getResources().getIdentifier("option" + i, "id", app.getPackageName()));
            if (button.getVisibility() == View.VISIBLE && option.equalsIgnoreCase(button.getText().toString())) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Taps an item of the list dialog (vintages, groups, types) shown by the fragment manager. */
    protected void pick(FragmentManager manager, String item) {
        SelectItemDialog dialog = dialog(manager, SelectItemDialog.class);
        ListView list = dialog.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** J61: runs the upload job the app queued (job 126) on a worker thread, as the job scheduler would. */
    protected void runUploadJob() throws Exception {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull("upload job queued", jobs.getPendingJob(126));
        ManagerUploadDirtyWines service = Robolectric.buildService(ManagerUploadDirtyWines.class).create().get();
        Method work = ManagerUploadDirtyWines.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                work.invoke(service, new Intent(app, ManagerUploadDirtyWines.class));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        waitFor("upload job", () -> !worker.isAlive());
    }

    /** Whether the group holds the wine's vintage of that year (through an ordering and a collection tag). */
    protected boolean placed(long groupId, long wineId, int year) {
        for (JsonObject ordering : store.where("orderings", "group_id", groupId)) {
            JsonObject tag = store.get("tags", ordering.get("collection_vintage_tag_id").getAsLong());
            JsonObject vintage = tag == null ? null : store.get("vintages", tag.get("vintage_id").getAsLong());
            if (vintage != null && tag.get("collection_id").getAsLong() == COLLECTION
                    && vintage.get("wine_id").getAsLong() == wineId && vintage.get("year").getAsInt() == year) {
                return true;
            }
        }
        return false;
    }

    protected static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
