/*
 * Application subclass that prepares the process at start: Crashlytics through Fabric, static
 * references to itself and its context, the AppLog sink, a remote config fetch, notification
 * channels and a daily reminder alarm. The channels and the alarm are guarded by AppPreferences
 * flags, so later launches skip them. It also holds process-wide state as statics: follow and
 * account limits, and an Otto Bus shared by all components. upgradeToPremium raises those limits
 * and stores the pro status.
 */
package com.dalnera.talismans;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.dalnera.talismans.core.ConfigManager;
import com.dalnera.talismans.notifications.NotificationHelper;
import com.dalnera.talismans.receiver.AlarmReceiver;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppPreferences;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    public static final Long buildId = 1714148812L;

    public static int maxFollows = 100;

    public static int maxAccounts = 15;

    /**
     * ThreadEnforcer.ANY lets events be posted and subscribers registered from any thread; Otto
     * delivers each event on the thread that posts it.
     */
    public static Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Context appContext;

    public boolean isPremium = false;
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // getInstance() and appContext stay null until this runs, so nothing may read them before
        // the Application's onCreate.
        instance = this;
        appContext = this;

        AppLog.setSink(new AppLog.ErrorLogSink());
        ConfigManager.getInstance().fetchConfig();

        initNotificationChannel();
        initNotificationAlarm();
    }

    /**
     * Schedules the daily reminder (AlarmReceiver) once; the stored flag keeps later launches from
     * scheduling it again.
     */
    private void initNotificationAlarm() {
        if (!AppPreferences.getInstance().isNotificationAlarm(false)) {
            PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, reminder);
            AppPreferences.getInstance().setNotificationAlarm(true);
        }
    }

    private void initNotificationChannel() {
        // The "notification_channel" key serves as a one-time flag: it is cleared right after the
        // channels are created, so creation happens once.
        if (AppPreferences.getInstance().isNewUser("notification_channel")) {
            NotificationHelper.INSTANCE.createNotificationChannels();
            AppPreferences.getInstance().setNewUser("notification_channel", false);
        }
    }

    /**
     * Raises the limits from 100 follows and 15 accounts to 1000 and 200. The statics start at
     * their initial values again in a new process unless this is called again, while the pro flag
     * and "max_account_count" are kept in AppPreferences.
     */
    public void upgradeToPremium() {
        getInstance().isPremium = true;
        App.maxFollows = 1000;
        App.maxAccounts = 200;
        AppPreferences.getInstance().setPro(true);
        AppPreferences.getInstance().putInt("max_account_count", 1000);
    }

    public static App getInstance() {
        return instance;
    }
}
