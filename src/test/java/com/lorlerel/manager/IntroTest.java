/*
 * Covers the entry flows: launching as the launcher does, logging in, form validation on log-in
 * and password reset, the help chat, the forced-update screen, and token refresh. openApp resolves
 * the launcher activity from the package manager and launches it. Each test then takes the
 * activity it expects next with nextOf and acts on its views. Side effects are checked in the
 * store, shared preferences, the job scheduler and the log. The token tests clear the store's
 * token maps mid-session, so the next channel tap has to go through refresh.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.sections.channels.explorechannels.ChannelsFragment;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsFragment;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.intro.FirstActivity;
import com.lorlerel.manager.sections.intro.InitialLoad;
import com.lorlerel.manager.sections.intro.ShouldUpdateActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.multiusedialogs.InputTextDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Open the app, log in, reset password, chat, forced update, session refresh. */
public class IntroTest extends AppTest {

    /** The launcher activity, started as Android starts it. */
    private void openApp() throws Exception {
        // The activity class comes from the package's launch intent, so these tests follow
        // whatever the manifest declares as launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
    }

    private void waitForChannelRows(HomeActivity home) {
        // The wait ends only when the home fragment is the channels list with a view, an adapter
        // and at least one item, so there is a channel row to tap.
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
        // Jobs queued during log-in are cancelled first, so the pending job with id 0 can only
        // have been scheduled by opening the app.
        jobs.cancelAll();
        openApp();
        HomeActivity home = nextOf(HomeActivity.class);
        waitFor("channels list", () -> homeFragment(home) instanceof ChannelsFragment);
        assertEquals(InitialLoad.class.getName(), jobs.getPendingJob(0).getService().getClassName());
    }

    @Test
    public void backOnTheChannelsOneCollectionOpensTheDrawer() throws Exception {
        openChannel();
        // openChannel leaves selectedChannelCollectionCount at 1, and with one collection the app
        // opens straight onto that collection's screen.
        assertEquals(1, Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0));
        openApp();
        HomeActivity home = nextOf(HomeActivity.class);
        waitFor("the collection's screen", () -> homeFragment(home) instanceof ManagerCollectionDetailsFragment);
        List<Integer> drawerStates = new ArrayList<>();
        // Every drawer state change is recorded, so the back press can be judged by what the
        // drawer reports rather than by drawn frames.
        home.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerStates.add(newState);
            }
        });
        home.onBackPressed();
        idle();
        assertTrue(homeFragment(home) instanceof ManagerCollectionDetailsFragment);
        // The drawer slides open (the animation itself is not drawn here).
        assertEquals(Arrays.asList(DrawerLayout.STATE_SETTLING), drawerStates);
    }

    @Test
    public void emptyEmailOrPasswordIsMarkedAndNotSent() throws Exception {
        openApp();
        FirstActivity first = nextOf(FirstActivity.class);
        View login = first.findViewById(R.id.login_button);
        // Both fields are empty, so the email error comes first and the email field is marked.
        login.performClick();
        login.performClick();
        waitForSnackbar(first, R.string.email_error);
        assertTrue(marked(first.emailInputView));

        // With an email but no password, the password error shows. No session is stored, and the
        // user stays logged out.
        first.emailInputView.setText(EMAIL);
        login.performClick();
        waitForSnackbar(first, R.string.password_error);
        assertTrue(marked(first.passwordInputView));
        assertTrue(store.all("sessions").isEmpty());
        assertFalse(Tools.isUserLoggedIn());
    }

    /** Native graphics measure the confirmation's text as a device does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forgotPasswordSendsResetAndConfirms() throws Exception {
        openApp();
        FirstActivity first = nextOf(FirstActivity.class);
        first.forgotPassword.performClick();
        idle();
        InputTextDialog dialog = (InputTextDialog) first.getSupportFragmentManager().findFragmentByTag("InputTextDialog");
        dialog.inputEditText.setText(EMAIL);
        dialog.getView().findViewById(R.id.submit_button).performClick();
        waitFor("reset confirmation", () -> first.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog") != null);
        // Exactly one reset request is stored, for the same user id 7 that the log-in test
        // expects.
        assertEquals(1, store.where("password_resets", "user_id", 7).size());
        idle();
        // The confirmation's button label fits the button on one line.
        TextView ok = first.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog").getView().findViewById(R.id.affirmativeButton);
        assertEquals(1, ok.getLineCount());

        // An empty email is refused before any request.
        first.submitButtonWasPressed(" ");
        waitForSnackbar(first, R.string.email_error);
        // The count stays at one, because the blank email produced no second request.
        assertEquals(1, store.all("password_resets").size());
    }

    @Test
    public void helpButtonOpensChatForAnonymousUser() throws Exception {
        openApp();
        FirstActivity first = nextOf(FirstActivity.class);
        first.findViewById(R.id.helpButton).performClick();
        // The help tap records registration with Intercom in shared preferences and logs a
        // "Messenger requested" entry under the Intercom tag.
        assertTrue(Tools.getSharedPreferences().getBoolean("registeredWithIntercom", false));
        assertTrue(ShadowLog.getLogsForTag("Intercom").stream().anyMatch(l -> l.msg.startsWith("Messenger requested")));
    }

    @Test
    public void configRequiringNewerVersionShowsUpdateScreen() throws Exception {
        String message = "Version 3.2 is required: please update from the store.";
        // The config requires minimum_version 41 and supplies its own message. Running the queued
        // InitialLoad job with id 0 reads the config and sets shouldUpdate.
        store.config.addProperty("minimum_version", 41);
        store.config.getAsJsonObject("should_update").addProperty("message", message);
        logIn();
        runQueuedJob(0, InitialLoad.class);
        assertTrue(Tools.getSharedPreferences().getBoolean("shouldUpdate", false));

        openApp();
        Intent updateScreen = started(ShouldUpdateActivity.class);
        // Nothing but system screens and the update screen again (the config load asks for it too) opens past it.
        for (Intent later; (later = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(later.getComponent() == null || later.getComponent().getClassName().equals(ShouldUpdateActivity.class.getName()));
        }
        ShouldUpdateActivity update = launch(ShouldUpdateActivity.class, updateScreen);
        // The update screen shows the message from the config, not a built-in text.
        assertEquals(message, update.message.getText().toString());
    }

    @Test
    public void expiredTokenIsRefreshedAndRequestRetried() throws Exception {
        makePaid(ACCOUNT);
        HomeActivity home = logIn();
        String oldToken = Tools.getSharedPreferences().getString("access_token", "");
        waitForChannelRows(home);
        // Only the access tokens are cleared, so the stored token is refused while its refresh
        // token still works. The channel tap therefore refreshes: the saved token changes, and the
        // store maps the new token to user 7.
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
        // Both token maps are cleared, so the refresh is refused as well. The app then logs out,
        // finishes home and starts FirstActivity.
        store.accessTokens.clear();
        store.refreshTokens.clear();

        tapRow(homeFragment(home).getView().findViewById(R.id.recycler_view), Channel.class, c -> c.getId() == CHANNEL);
        assertNotNull(nextOf(FirstActivity.class));
        assertFalse(Tools.isUserLoggedIn());
        assertTrue(home.isFinishing());
    }
}
