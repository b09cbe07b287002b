/*
 * Drives the push-message and token services directly under Robolectric and checks what reaches
 * the NotificationManager, the launcher and the backend. receive turns alternating key/value
 * strings into a data map, hands it to MyFirebaseMessagingService and returns the single
 * notification shown. refreshToken sets the Firebase token and fires MyFirebaseInstanceIDService.
 * devices reads, through reflection, the token map held by the running StandInServer. Backend
 * registration does not finish before the assertions run, so the token tests poll with waitFor
 * instead of asserting at once.
 */
package com.dalnera.talismans.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalnera.talismans.App;
import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.stub.StandInServer;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.activity.MainActivity;
import com.dalnera.talismans.ui.activity.MyAccountsActivity;
import com.dalnera.talismans.util.AppPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestCase {

    /**
     * Fetched once per test instance from the Robolectric application. receive cancels everything
     * on it first, so each call only sees the notification its own message produced.
     */
    private final NotificationManager mNotifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void pushMessageShowsNotificationWhoseTapOpensTheSlotScreen() throws Exception {
        // After signIn there is one saved account, which the token tests show as 1001; the tap
        // later switches to it by the message's user_id.
        signIn();
        Notification notification = receive("title", "Your slot", "message", "Someone followed you",
                "type", "FOLLOW_SLOT", "action_text", "Open", "user_id", "1001");
        // A message that carries a type goes to the "important" channel, while one without a type
        // lands in "default", as messageTypePicksChannelAndScreen shows.
        assertEquals("important", notification.getChannelId());
        assertEquals("Your slot", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone followed you", notification.extras.getString(Notification.EXTRA_TEXT));
        // action_text becomes the label of the first action; a message without it gets no actions
        // at all, as the MEDIA_SLOT case shows.
        assertEquals("Open", notification.actions[0].title);

        // Clearing the current account first proves that the tap itself selects the account named
        // by user_id.
        AccountsManager.getInstance().setCurrentAccount(null);
        // The intent saved in the content PendingIntent is replayed into a fresh launcher, as a
        // tap on the notification would.
        MyAccountsActivity launcher = Robolectric.buildActivity(MyAccountsActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals(1001L, (long) AccountsManager.getInstance().getCurrentUserId());
        // the latest started first: the shoutout screen above the dashboard
        Intent feature = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FeatureActivity.class.getName(), feature.getComponent().getClassName());
        assertEquals(7, feature.getIntExtra("position", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageTypePicksChannelAndScreen() throws Exception {
        // There is no title in the data, so the notification falls back to the title "Talismans".
        // MEDIA_SLOT maps to the screen extra "open_media_slot".
        Notification media = receive("message", "New likes", "type", "MEDIA_SLOT", "user_id", "1001");
        assertEquals("important", media.getChannelId());
        assertNull(media.actions);
        assertEquals("open_media_slot", shadowOf(media.contentIntent).getSavedIntent().getStringExtra("screen"));
        assertEquals("Talismans", media.extras.getString(Notification.EXTRA_TITLE));

        // PROMO has a type, so it still goes to the important channel, but it names no screen, so
        // the tap intent carries no screen extra.
        Notification promo = receive("message", "Sale", "type", "PROMO");
        assertEquals("important", promo.getChannelId());
        assertNull(shadowOf(promo.contentIntent).getSavedIntent().getStringExtra("screen"));
        // With no type at all, the message uses the default channel.
        assertEquals("default", receive("message", "Sale").getChannelId());

        // A title with no message text posts nothing, so receive returns null.
        assertNull(receive("title", "No text", "type", "FOLLOW_SLOT"));
    }

    @Test
    public void refreshedTokenIsRegisteredForEverySavedAccount() throws Exception {
        signIn();
        // The token is persisted under notification_token as soon as onTokenRefresh returns, while
        // the backend registration lands later, hence the waitFor.
        refreshToken("token-1");
        assertEquals("token-1", AppPreferences.getInstance().getString("notification_token", null));
        waitFor(() -> "{1001=token-1}".equals(devices()));
        // an account added later is registered with the stored token
        InstagramHttpClient.getInstance().loginAsync("ben", "ben-pass", response -> { });
        waitFor(() -> "{1001=token-1, 1002=token-1}".equals(devices()));
        // A second refresh replaces the token for every saved account, not only for the current
        // one.
        refreshToken("token-2");
        waitFor(() -> "{1001=token-2, 1002=token-2}".equals(devices()));
    }

    @Test
    public void cancelledNotificationsLeaveTheBackendNoTokenForTheAccount() throws Exception {
        signIn();
        refreshToken("token-1");
        waitFor(() -> "{1001=token-1}".equals(devices()));
        // The account stays in the backend map with an empty token rather than being removed,
        // which prints as {1001=}.
        AccountsManager.getInstance().cancelNotifications(USER_ID);
        waitFor(() -> "{1001=}".equals(devices()));
    }

    @Test
    public void startSchedulesTheDailyReminderOnceWhichShowsOnlyWhenEnabled() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // a first start: nothing recorded yet
        AppPreferences.getInstance().setNotificationAlarm(false);
        // Robolectric has already called onCreate before the test, so any alarm left from that
        // call is cancelled here, leaving only what the next call schedules.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        app.onCreate();
        // Exactly one alarm, repeating every AlarmManager.INTERVAL_DAY, shows that one start
        // schedules the reminder once.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.getIntervalMs());
        // Sorting the ids makes the comparison independent of the order in which the channels were
        // created.
        List<String> channels = shadowOf(mNotifications).getNotificationChannels().stream()
                .map(NotificationChannel::getId).sorted().collect(Collectors.toList());
        assertEquals("[default, important]", channels.toString());

        // Sending the PendingIntent and then idling the main looper runs whatever the alarm
        // targets before the notification is checked.
        reminder.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("See who unfollowed you today.",
                shadowOf(mNotifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // The notifications are cleared first so that the zero count below can only mean the
        // disabled setting suppressed the reminder.
        mNotifications.cancelAll();
        AppPreferences.getInstance().setNotificationsEnabled(false);
        reminder.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(mNotifications).size());

        // a later start finds it recorded
        app.getSystemService(AlarmManager.class).cancel(reminder.operation);
        app.onCreate();
        // The alarm itself was cancelled just before, so the empty list shows that the flag
        // recorded by the first start is what stops rescheduling.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Hands the message service a message and returns the one notification it shows, if any. */
    private Notification receive(String... pairs) {
        // Cleared first, so the returned notification can only come from this message.
        mNotifications.cancelAll();
        Map<String, String> data = new HashMap<>();
        // Steps by two over key/value pairs: ("message", "Sale") becomes {message=Sale}. An odd
        // count would throw on the last key's missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // A new service instance is created for each message, so no service state carries over
        // between calls.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf(mNotifications).getAllNotifications();
        // Fails the test if a single message ever posts more than one notification.
        assertTrue(shown.size() <= 1);
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static void refreshToken(String token) {
        // The token must be set before onTokenRefresh, which the tests then find stored and
        // registered with this value.
        FirebaseInstanceId.getInstance().setToken(token);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
    }

    /** The tokens that the stand-in backend holds, by account. */
    private static String devices() throws Exception {
        // The running server instance is kept in the static field sRunning and its tokens in the
        // instance field devices; reflection reads both.
        Field running = StandInServer.class.getDeclaredField("sRunning");
        running.setAccessible(true);
        Object server = running.get(null);
        Field devices = StandInServer.class.getDeclaredField("devices");
        devices.setAccessible(true);
        // The copy is taken while holding the server's monitor. Copying into a TreeMap sorts by
        // account id, so the string matches literals like {1001=token-1, 1002=token-1} whatever
        // the hash order.
        synchronized (server) {
            return new TreeMap<>((Map<?, ?>) devices.get(server)).toString();
        }
    }
}
