package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.sections.channels.explorechannels.ChannelsFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.intro.FirstActivity;
import com.lorlerel.manager.tools.DBHelper;
import com.lorlerel.manager.views.WRInputView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
        // The log-in screen re-applies its window flags on every layout; frames run as the clock moves.
        ShadowChoreographer.setPaused(true);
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
        long end = System.currentTimeMillis() + 20000;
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
        return launch(type, found[0]);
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

    /** Waits until a list holds a row of the given type, and taps it as a user would. */
    protected <T> T tapRow(RecyclerView list, Class<T> type, Predicate<T> which) {
        int[] position = {-1};
        waitFor("a " + type.getSimpleName() + " row", () -> {
            BaseAdapter adapter = (BaseAdapter) list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                Object item = adapter.getItem(i);
                if (type.isInstance(item) && which.test(type.cast(item))) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.scrollToPosition(position[0]);
        idle();
        T item = type.cast(((BaseAdapter) list.getAdapter()).getItem(position[0]));
        list.findViewHolderForAdapterPosition(position[0]).itemView.performClick();
        idle();
        return item;
    }

    /** Log in and select the seed channel of a paid account from the channels list (J7), reaching its collections. */
    protected HomeActivity openChannel() throws Exception {
        makePaid(ACCOUNT);
        HomeActivity home = logIn();
        waitFor("channels list", () -> homeFragment(home) instanceof ChannelsFragment);
        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Channel.class, c -> c.getId() == CHANNEL);
        waitFor("channel selected", () -> Tools.getSharedPreferences().getLong("selectedChannelId", 0) == CHANNEL
                && !(homeFragment(home) instanceof ChannelsFragment));
        return home;
    }

    protected static void assertShown(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
