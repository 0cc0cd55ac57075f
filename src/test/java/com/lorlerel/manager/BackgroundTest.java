/*
 * Checks two background paths. The first is the queued initial-load job, which fetches the channel
 * list and the user again once their stored fetch times are more than a week old, and otherwise
 * leaves them alone. The second is the messaging service, which keeps a new push token and passes
 * chat pushes on to the push client. Each test first changes shared preferences or the test store,
 * then runs the job or service. It reads the outcome back from preferences, the local channel
 * database and the Robolectric log.
 */
package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lorlerel.manager.sections.channels.ChannelsTools;
import com.lorlerel.manager.sections.channels.explorechannels.ChannelsFragment;
import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.sections.intro.InitialLoad;
import com.lorlerel.manager.tools.NotificationService;
import com.lorlerel.manager.tools.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** InitialLoad, NotificationService. */
public class BackgroundTest extends AppTest {

    /**
     * Changes three things in the test store: the seed channel's name, user 7's display name and
     * the description of the first config message. A later fetch then shows up as a visible change
     * in the database and preferences, and a skipped fetch shows up as the old values.
     */
    private void changeElsewhere(String channelName, String displayName, String priceInfo) {
        JsonObject channel = new JsonObject();
        channel.addProperty("name", channelName);
        store.update("channels", CHANNEL, channel);
        JsonObject user = new JsonObject();
        user.addProperty("display_name", displayName);
        store.update("users", 7, user);
        store.config.getAsJsonArray("messages").get(0).getAsJsonObject().addProperty("description", priceInfo);
    }

    /**
     * Name of the first channel in the local channel database, that is, whatever the last channel
     * fetch wrote there.
     */
    private String channelNameInDB() {
        return ChannelsTools.getInstance().getChannelsFromDB().get(0).getName();
    }

    @Test
    public void initialLoadCatchesUpOnChannelsConfigAndUserOncePerWeek() throws Exception {
        HomeActivity home = logIn();
        waitFor("channels list", () -> homeFragment(home) instanceof ChannelsFragment && !ChannelsTools.getInstance().getChannelsFromDB().isEmpty());

        // A week later: the channel list and the user are due again; the config was never fetched.
        long weekAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8);
        // Eight days back is past the one-week window, so both timestamps make the job fetch
        // again. commit writes synchronously, so the values are already stored when the job reads
        // them.
        Tools.getSharedPreferences().edit().putLong("lastGrabbedChannels", weekAgo).putLong("lastGrabbedUser", weekAgo).commit();
        changeElsewhere("Harbor Street Cellar", "Dana W.", "Prices are set per glass and per bottle.");
        // Runs the first queued InitialLoad job directly instead of waiting for the scheduler.
        runQueuedJob(0, InitialLoad.class);
        waitFor("channel refreshed", () -> channelNameInDB().equals("Harbor Street Cellar"));
        assertEquals("Dana W.", Tools.getSharedPreferences().getString("display_name", ""));
        // The first config message's description is read back from preference key "5", where the
        // job stores it.
        assertEquals("Prices are set per glass and per bottle.", Tools.getSharedPreferences().getString("5", ""));

        // Run again within the week: nothing is fetched again.
        changeElsewhere("Harbor Street Bar", "Dana", "Changed again.");
        // Second run: the timestamps the first run wrote are now fresh, so neither the channel nor
        // the user is fetched again.
        runQueuedJob(0, InitialLoad.class);
        // There is no change to wait for here, so idle() only drains pending work before the
        // asserts show that the earlier values stayed.
        idle();
        assertEquals("Harbor Street Cellar", channelNameInDB());
        assertEquals("Dana W.", Tools.getSharedPreferences().getString("display_name", ""));
        assertEquals("Prices are set per glass and per bottle.", Tools.getSharedPreferences().getString("5", ""));
    }

    @Test
    public void newPushTokenIsKeptAndIntercomPushesHandedOn() throws Exception {
        // Builds and creates the service directly through Robolectric, so its callbacks can be
        // called without a real token refresh or delivered message.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", Tools.getSharedPreferences().getString("fcm_token", ""));
        // The push client logs the token it is given. Matching only the start of the line leaves
        // the rest of the log text free.
        assertTrue(ShadowLog.getLogsForTag("IntercomPushClient").stream().anyMatch(l -> l.msg.startsWith("Push token fcm-token-1 ")));

        Map<String, String> data = new HashMap<>();
        data.put("receiver", "intercom_sdk");
        data.put("conversation_id", "123");
        // A message whose receiver field names the chat SDK must be passed on to the push client,
        // and the push client logs it.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(ShadowLog.getLogsForTag("IntercomPushClient").stream().anyMatch(l -> l.msg.startsWith("Intercom push")));
    }
}
