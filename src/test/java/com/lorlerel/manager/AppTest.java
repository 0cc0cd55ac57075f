package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.GroupHeader;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.accounts.SubscriptionTools;
import com.lorlerel.manager.sections.channels.ChannelsTools;
import com.lorlerel.manager.sections.channels.explorechannels.ChannelsFragment;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsPresenter;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsPresenter;
import com.lorlerel.manager.sections.customers.tags.CustomerTagsPresenter;
import com.lorlerel.manager.sections.multirate.PartyTools;
import com.lorlerel.manager.sections.wine.winedetail.WineDetailActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.intro.FirstActivity;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import apistub.ApiServer;
import apistub.Store;

/**
 * Base of the job tests: the app runs against the in-process API stand-in, started once per JVM and reset to its
 * seed before each test. Seed: user 7 manager@example.com / vintage42, account 3, channel 12, collection 21.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String EMAIL = "manager@example.com", PASSWORD = "vintage42";
    protected static final long ACCOUNT = 3, CHANNEL = 12, COLLECTION = 21;

    protected ApiServer server;
    protected Store store;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        server = ApiServer.shared();
        server.reset();
        store = server.store();
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the app's statics across tests in one JVM: give each test a fresh database helper,
        // API client (its cache lives in this test's folders) and event bus, as a new process would have.
        setStatic(DBHelper.class, "instance", null);
        DBHelper.initializeInstance(new DBHelper.SQLiteOpenHelper());
        setStatic(APISingleton.class, "service", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // The preferences and user Tools caches, the channel, subscription and party singletons, the managed and
        // viewed collections, the wine pages and the customer tag-count caches belong to the previous test's application.
        setStatic(Tools.class, "sharedPreferences", null);
        setStatic(Tools.class, "user", null);
        setStatic(ChannelsTools.class, "channelsTools", null);
        setStatic(SubscriptionTools.class, "subscriptionTools", null);
        setStatic(PartyTools.class, "partyTools", null);
        setStatic(ManagerCollectionDetailsPresenter.class, "collection", null);
        setStatic(ManagerCollectionDetailsPresenter.class, "wineResults", null);
        setStatic(CollectionDetailsPresenter.class, "collection", null);
        setStatic(CollectionDetailsPresenter.class, "wineResults", null);
        setStatic(WineDetailActivity.class, "wines", new ArrayList<Wine>());
        setStatic(CustomerTagsPresenter.class, "calledCountMap", new HashMap<Long, Boolean>());
        setStatic(CustomerTagsPresenter.class, "finishedCallMap", new HashMap<Long, Integer>());
        // JobIntentService keeps each service's job scheduler (of the previous test's application).
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // ButterKnife's click debouncing is re-enabled by a message on the main looper; a looper reset drops it.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // FileProvider keeps each authority's roots (an earlier test's folders) in a static cache.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // The log-in screen re-applies its window flags on every layout; frames run as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the app's worker threads finish before the next test starts. */
    @After
    public void settle() {
        waitFor("the app's background work", AppTest::appIdle);
    }

    /**
     * No other thread runs the app's code: its presenters' threads outlive the test and would otherwise open and
     * close the next test's database.
     */
    static boolean appIdle() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.lorlerel.manager.")) return false;
            }
        }
        return true;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The billing stand-in answers unpaid; only tests make an account paid, with every feature of the plan. */
    protected void makePaid(long accountId) {
        JsonObject sub = new JsonObject();
        sub.addProperty("account_id", accountId);
        sub.addProperty("status", "active");
        sub.addProperty("plan_invoice_name", "Professional");
        sub.addProperty("next_billing_at", "2030-01-01T00:00:00+0000");
        JsonArray params = new JsonArray();
        for (String[] kv : new String[][]{{"max_people_recommendations", "1000"}, {"max_product_recommendations", "1000"},
                {"has_automated_imports", "true"}, {"has_campaigns", "true"}, {"max_venues", "5"}}) {
            JsonObject p = new JsonObject();
            p.addProperty("key", kv[0]);
            p.addProperty("value", kv[1]);
            params.add(p);
        }
        sub.add("parameters", params);
        store.insert("subscriptions", sub);
    }

    /** Runs the main looper while background work (presenters' threads, the API stand-in) goes on. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app started (system screens such as permission requests skipped), launched. */
    protected Activity next() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull("no activity started", intent);
        } while (intent.getComponent() == null);
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Waits until the app starts an activity of the given type, and launches it. */
    protected <T extends Activity> T nextOf(Class<T> type) throws Exception {
        return launch(type, started(type));
    }

    /** Waits until the app starts an activity of the given type; its intent. */
    protected Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** From the launcher: the log-in screen, email and password, two taps on Log in (the first shows the options). */
    protected HomeActivity logIn() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        FirstActivity first = nextOf(FirstActivity.class);
        ((WRInputView) first.findViewById(R.id.email_input_view)).setText(EMAIL);
        ((WRInputView) first.findViewById(R.id.password_input_view)).setText(PASSWORD);
        View login = first.findViewById(R.id.login_button);
        login.performClick();
        login.performClick();
        return nextOf(HomeActivity.class);
    }

    /** The fragment the home screen shows now. */
    protected Fragment homeFragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until a list shows a row of the given type (scrolled to it and laid out), and taps it as a user would. */
    protected <T> T tapRow(RecyclerView list, Class<T> type, Predicate<T> which) {
        View row = row(list, type, which);
        T item = type.cast(((BaseAdapter) list.getAdapter()).getItem(rowOf(list, type, which)));
        row.performClick();
        idle();
        return item;
    }

    /** Taps the view with the given id (0: the row itself) in the row of a list holding the item, once shown. */
    protected <T> void tapIn(RecyclerView list, Class<T> type, Predicate<T> which, int viewId) {
        View row = row(list, type, which);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
    }

    /**
     * Waits until the list holds the item and shows its row: scrolled to it, its view holder bound to the item's
     * position and laid out, with no adapter change pending. Returns the row's view.
     */
    protected <T> View row(RecyclerView list, Class<T> type, Predicate<T> which) {
        View[] found = new View[1];
        waitFor("a " + type.getSimpleName() + " row", () -> {
            int row = rowOf(list, type, which);
            if (row < 0) return false;
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
            if (holder == null || !holder.itemView.isLaidOut() || list.hasPendingAdapterUpdates()) {
                list.scrollToPosition(row);
                return false;
            }
            found[0] = holder.itemView;
            return true;
        });
        return found[0];
    }

    /** Taps the add ("+") or edit button of a group header in a managed collection's list. */
    protected void tapHeader(RecyclerView list, String group, int button) {
        tapIn(list, GroupHeader.class, h -> group.equals(h.getGroup().getName()), button);
    }

    /** The adapter position of the first item of the type that matches, or -1. */
    protected static <T> int rowOf(RecyclerView list, Class<T> type, Predicate<T> which) {
        BaseAdapter adapter = list == null ? null : (BaseAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item) && which.test(type.cast(item))) return i;
        }
        return -1;
    }

    /** The items of the type a list holds now, in order. */
    protected static <T> List<T> rows(RecyclerView list, Class<T> type) {
        List<T> found = new ArrayList<>();
        BaseAdapter adapter = list == null ? null : (BaseAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) found.add(type.cast(adapter.getItem(i)));
        }
        return found;
    }

    protected static int count(RecyclerView list, Class<?> type) {
        return rows(list, type).size();
    }

    /** The stand-in's records of a kind whose field holds the value. */
    protected List<JsonObject> withText(String kind, String field, String value) {
        return store.all(kind).stream().filter(d -> d.has(field) && !d.get(field).isJsonNull()
                && value.equals(d.get(field).getAsString())).collect(Collectors.toList());
    }

    /**
     * Opens a drawer entry as a user does: the drawer (at once: nothing to animate), its section unless the entry
     * shows already (section 0: none), then the entry. The entry closes the drawer; its closing motion (which
     * Robolectric does not animate) is reported to the activity as the drawer would report it.
     */
    protected void drawer(HomeActivity home, int section, int entry) {
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        if (section != 0 && !home.findViewById(entry).isShown()) {
            home.findViewById(section).performClick();
            idle();
        }
        assertShown(home.findViewById(entry));
        home.findViewById(entry).performClick();
        home.onDrawerStateChanged(DrawerLayout.STATE_SETTLING);
        idle();
    }

    /** A drawer entry (see drawer) whose screen the home screen shows; waits until it is resumed. */
    protected <T extends Fragment> T openFromDrawer(HomeActivity home, int section, int entry, Class<T> type) {
        drawer(home, section, entry);
        waitFor(type.getSimpleName(), () -> type.isInstance(homeFragment(home)) && homeFragment(home).isResumed());
        // Its first load runs on; let it land before the test types, so it can't overwrite the input.
        waitFor("the screen's loading", AppTest::appIdle);
        idle();
        return type.cast(homeFragment(home));
    }

    /** Waits until the manager screen has loaded its collection, so none of its work outlives the test. */
    protected void waitForManagerScreen(ManagerCollectionDetailsActivity manager) throws Exception {
        Fragment screen = manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Field field = screen.getClass().getDeclaredField("collectionDetailsPresenter");
        field.setAccessible(true);
        waitFor("manager screen loaded", () -> {
            try {
                ManagerCollectionDetailsPresenter presenter = (ManagerCollectionDetailsPresenter) field.get(screen);
                return presenter != null && presenter.isDoneLoading();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        idle();
    }

    /** The dialog of the given type a fragment manager shows now, once its own delayed set-up has run. */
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
        // Dialogs focus their field and show the keyboard 200 ms after they open, before a user types.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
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

    /** Taps an item of the list dialog (vintages, groups, types ...) shown by the fragment manager. */
    protected void pick(FragmentManager manager, String item) {
        ListView list = dialog(manager, SelectItemDialog.class).listView;
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
            seen.append(list.getAdapter().getItem(i)).append('|');
        }
        throw new AssertionError("no " + item + " to pick in " + seen);
    }

    /** Whether the screen shows a snackbar with the text (Robolectric leaves it before its slide-in). */
    protected static boolean snackbarShown(Activity activity, String text) {
        return hasSnackbarText(activity.getWindow().getDecorView(), text);
    }

    private static boolean hasSnackbarText(View view, String text) {
        if (view.getId() == R.id.snackbar_text && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasSnackbarText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Waits until the screen shows a snackbar with the message. */
    protected void waitForSnackbar(Activity activity, int message) {
        String text = activity.getString(message);
        waitFor("snackbar " + text, () -> snackbarShown(activity, text));
    }

    /** Whether the field's underline shows the error colour. */
    protected static boolean marked(WRInputView input) {
        return ((ColorDrawable) input.findViewById(R.id.underline).getBackground()).getColor()
                == ContextCompat.getColor(input.getContext(), R.color.sienna);
    }

    /** As on a device, the public Downloads folder lies in the external storage root (FileProvider's external-path). */
    protected void downloadsInExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    /** Runs the work the app queued as the given job on a worker thread, as the job scheduler would, to its end. */
    protected void runQueuedJob(int jobId, Class<? extends JobIntentService> service) throws Exception {
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(jobId);
        assertNotNull(service.getSimpleName() + " job queued", job);
        assertEquals(service.getName(), job.getService().getClassName());
        JobIntentService instance = Robolectric.buildService(service).create().get();
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                work.invoke(instance, new Intent(app, service));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        waitFor(service.getSimpleName(), () -> !worker.isAlive());
    }

    /** Log in and select the seed channel of a paid account from the channels list, reaching its collections. */
    protected HomeActivity openChannel() throws Exception {
        makePaid(ACCOUNT);
        HomeActivity home = logIn();
        waitFor("channels list", () -> homeFragment(home) instanceof ChannelsFragment);
        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Channel.class, c -> c.getId() == CHANNEL);
        waitFor("channel selected", () -> Tools.getSharedPreferences().getLong("selectedChannelId", 0) == CHANNEL
                && !(homeFragment(home) instanceof ChannelsFragment));
        // The collections screen loads on; let it settle so none of its work lands on the next screen.
        waitFor("the collections screen's loading", AppTest::appIdle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return home;
    }

    protected static void assertShown(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
