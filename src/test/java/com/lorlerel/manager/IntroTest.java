package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.sections.channels.explorechannels.ChannelsFragment;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.intro.FirstActivity;
import com.lorlerel.manager.sections.intro.InitialLoad;
import com.lorlerel.manager.sections.intro.ShouldUpdateActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.InputTextDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/** J1 open the app, J2 log in, J3 reset password, J4 chat, J5 forced update, J6 session refresh. */
public class IntroTest extends AppTest {

    @Before
    public void setUpStatics() throws Exception {
        freshStatics();
    }

    /**
     * Tools keeps the preferences and user, and JobIntentService its job scheduler, of the previous test's application
     * in statics: start each test as a new process would.
     */
    static void freshStatics() throws Exception {
        setStatic(Tools.class, "sharedPreferences", null);
        setStatic(Tools.class, "user", null);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** The launcher activity, started as Android starts it. */
    private void openApp() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
    }

    /** Runs the InitialLoad work the app queued (job id 0) on a worker thread, as the job scheduler would. */
    static void runInitialLoad(AppTest test) throws Exception {
        JobInfo job = test.app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(InitialLoad.class.getName(), job.getService().getClassName());
        InitialLoad service = Robolectric.buildService(InitialLoad.class).create().get();
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                work.invoke(service, new Intent(test.app, InitialLoad.class));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        test.waitFor("InitialLoad", () -> !worker.isAlive());
    }

    private static boolean showsSnackbar(View view, String text) {
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsSnackbar(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Waits until the screen shows a snackbar with the message. */
    static void waitForSnackbar(AppTest test, Activity activity, int message) {
        String text = activity.getString(message);
        test.waitFor("snackbar " + text, () -> showsSnackbar(activity.getWindow().getDecorView(), text));
    }

    /** Whether the field's underline shows the error colour. */
    static boolean marked(WRInputView input) {
        return ((ColorDrawable) input.findViewById(R.id.underline).getBackground()).getColor()
                == ContextCompat.getColor(input.getContext(), R.color.sienna);
    }

    private void waitForChannelRows(HomeActivity home) {
        waitFor("channel rows", () -> homeFragment(home) instanceof ChannelsFragment && homeFragment(home).getView() != null
                && ((RecyclerView) homeFragment(home).getView().findViewById(R.id.recycler_view)).getAdapter() != null
                && ((RecyclerView) homeFragment(home).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void logInWithStoredUserReachesHome() throws Exception {
        HomeActivity home = logIn();
        assertTrue(Tools.isUserLoggedIn());
        assertEquals(7, Tools.getUserId());
        assertFalse(home.isFinishing());
    }

    @Test
    public void openingAppLoggedInGoesHomeAndQueuesInitialLoad() throws Exception {
        logIn();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        jobs.cancelAll();
        openApp();
        HomeActivity home = nextOf(HomeActivity.class);
        waitFor("channels list", () -> homeFragment(home) instanceof ChannelsFragment);
        assertEquals(InitialLoad.class.getName(), jobs.getPendingJob(0).getService().getClassName());
    }

    @Test
    public void emptyEmailOrPasswordIsMarkedAndNotSent() throws Exception {
        openApp();
        FirstActivity first = nextOf(FirstActivity.class);
        View login = first.findViewById(R.id.login_button);
        login.performClick();
        login.performClick();
        waitForSnackbar(this, first, R.string.email_error);
        assertTrue(marked(first.emailInputView));

        first.emailInputView.setText(EMAIL);
        login.performClick();
        waitForSnackbar(this, first, R.string.password_error);
        assertTrue(marked(first.passwordInputView));
        assertTrue(store.all("sessions").isEmpty());
        assertFalse(Tools.isUserLoggedIn());
    }

    @Test
    public void forgotPasswordSendsResetAndConfirms() throws Exception {
        openApp();
        FirstActivity first = nextOf(FirstActivity.class);
        first.forgotPassword.performClick();
        idle();
        InputTextDialog dialog = (InputTextDialog) first.getSupportFragmentManager().findFragmentByTag("InputTextDialog");
        dialog.inputEditText.setText(EMAIL);
        dialog.getView().findViewById(R.id.submit_button).performClick();
        waitFor("reset confirmation", () -> first.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog") != null);
        assertEquals(1, store.where("password_resets", "user_id", 7).size());

        // An empty email is refused before any request.
        first.submitButtonWasPressed(" ");
        waitForSnackbar(this, first, R.string.email_error);
        assertEquals(1, store.all("password_resets").size());
    }

    @Test
    public void helpButtonOpensChatForAnonymousUser() throws Exception {
        openApp();
        FirstActivity first = nextOf(FirstActivity.class);
        first.findViewById(R.id.helpButton).performClick();
        assertTrue(Tools.getSharedPreferences().getBoolean("registeredWithIntercom", false));
        assertTrue(ShadowLog.getLogsForTag("Intercom").stream().anyMatch(l -> l.msg.startsWith("Messenger requested")));
    }

    @Test
    public void configRequiringNewerVersionShowsUpdateScreen() throws Exception {
        String message = "Version 3.2 is required: please update from the store.";
        store.config.addProperty("minimum_version", 41);
        store.config.getAsJsonObject("should_update").addProperty("message", message);
        logIn();
        runInitialLoad(this);
        assertTrue(Tools.getSharedPreferences().getBoolean("shouldUpdate", false));

        openApp();
        ShouldUpdateActivity update = nextOf(ShouldUpdateActivity.class);
        assertEquals(message, update.message.getText().toString());
    }

    @Test
    public void expiredTokenIsRefreshedAndRequestRetried() throws Exception {
        makePaid(ACCOUNT);
        HomeActivity home = logIn();
        String oldToken = Tools.getSharedPreferences().getString("access_token", "");
        waitForChannelRows(home);
        store.accessTokens.clear();

        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Channel.class, c -> c.getId() == CHANNEL);
        waitFor("channel selected", () -> !(homeFragment(home) instanceof ChannelsFragment));
        String newToken = Tools.getSharedPreferences().getString("access_token", "");
        assertNotEquals(oldToken, newToken);
        assertEquals(Long.valueOf(7), store.accessTokens.get(newToken));
    }

    @Test
    public void refusedRefreshClearsDataAndReturnsToLogIn() throws Exception {
        HomeActivity home = logIn();
        waitForChannelRows(home);
        store.accessTokens.clear();
        store.refreshTokens.clear();

        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Channel.class, c -> c.getId() == CHANNEL);
        assertNotNull(nextOf(FirstActivity.class));
        assertFalse(Tools.isUserLoggedIn());
        assertTrue(home.isFinishing());
    }
}
