/*
 * When notifications are enabled in preferences, posts one auto-cancelling notification with the
 * app name and a fixed text. Tapping it opens MyAccountsActivity, and the showing is logged as an
 * event.
 */
package com.dalnera.talismans.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.ui.activity.MyAccountsActivity;
import com.dalnera.talismans.util.AppPreferences;
import com.dalnera.talismans.util.AppUtils;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Returns before building anything when notifications are switched off.
        if (!AppPreferences.getInstance().isNotificationsEnabled()) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.appContext, "default");
        String text = App.appContext.getResources().getString(R.string.notification_text);

        builder.setContentTitle(App.appContext.getResources().getString(R.string.app_name));
        builder.setContentText(text).setSmallIcon(R.drawable.notification_white);
        builder.setLargeIcon(AppUtils.getAppIconBitmap(App.appContext));
        builder.setAutoCancel(true);

        Intent intentNotifyMe = new Intent(context, MyAccountsActivity.class);
        // The random request code gives each broadcast its own PendingIntent rather than reusing a
        // matching one; FLAG_UPDATE_CURRENT refreshes the extras if two codes happen to collide.
        builder.setContentIntent(PendingIntent.getActivity(
                context, new Random().nextInt(), intentNotifyMe, PendingIntent.FLAG_UPDATE_CURRENT
        ));

        NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0, builder.build());
            // Logged only when a NotificationManager was available and notify was called.
            EventLogger.logNamedEvent("Notification Shown");
        }
    }
}
