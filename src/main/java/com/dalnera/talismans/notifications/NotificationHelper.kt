/*
 * Builds and posts Android notifications from a map of push data. showNotification reads the
 * title, message, type, action text and user id, then picks a channel based on the type. It
 * attaches a tap intent, and an action button if action text is present; both open
 * MyAccountsActivity with extras from PushRegistrar. It then posts the notification and logs the
 * event. On Android O and later, createNotificationChannels registers the two channel ids, and it
 * has to run before notifications on those channels can appear.
 */
package com.dalnera.talismans.notifications

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.dalnera.talismans.App
import com.dalnera.talismans.R
import com.dalnera.talismans.analytics.EventLogger
import com.dalnera.talismans.ui.activity.MyAccountsActivity
import com.dalnera.talismans.util.AppUtils
import java.util.Random

object NotificationHelper {

    private const val CHANNEL_ID_IMPORTANT = "important"
    private const val CHANNEL_ID_DEFAULT = "default"

    private val app = App.getInstance()

    fun showNotification(dataMap: Map<String, String>) {
        val title = dataMap.get("title") ?: app.getString(R.string.app_name)
        // A map without "message" produces no notification and no log event.
        val message = dataMap.get("message") ?: return

        // A missing type becomes "UNKNOWN" and goes to the default channel; any other value, even
        // one not recognised elsewhere, uses the important channel.
        val notificationType = dataMap.get("type") ?: "UNKNOWN"
        val actionText = dataMap.get("action_text")
        // A user_id that does not parse as a number becomes null, so no user id extra is added.
        val userId = dataMap.get("user_id")?.toLongOrNull()

        val builder = NotificationCompat.Builder(app, channelIdFor(notificationType))
                .setSmallIcon(R.drawable.notification_white)
                .setLargeIcon(AppUtils.getAppIconBitmap(App.appContext))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)

        attachContentIntent(notificationType, userId, builder)
        addActionButton(notificationType, userId, builder, actionText)
        notifyUser(builder)
        EventLogger.logNotificationShown(notificationType)
    }

    private fun notifyUser(builder: NotificationCompat.Builder) {
        val notificationManager = app
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The random id gives each notification its own slot, so a new one does not normally
        // replace an earlier one.
        notificationManager.notify(random.nextInt(), builder.build())
    }

    private fun attachContentIntent(notificationType: String, userId: Long?, builder: NotificationCompat.Builder) {
        builder.setContentIntent(createContentIntent(notificationType, userId))
    }

    private fun addActionButton(notificationType: String, userId: Long?, builder: NotificationCompat.Builder, actionText: String?) {
        if (actionText != null) {
            // The button gets its own PendingIntent, with a new request code but the same extras
            // as the tap intent.
            builder.addAction(-1, actionText, createContentIntent(notificationType, userId))
        }
    }

    private fun createContentIntent(notificationType: String, userId: Long?): PendingIntent {
        val contentIntent = Intent(app, MyAccountsActivity::class.java)
        contentIntent.putExtras(PushRegistrar.buildNotificationExtras(notificationType, userId))
        // Extras are ignored when PendingIntents are matched, so a random request code stops
        // FLAG_UPDATE_CURRENT from overwriting another notification's extras.
        return PendingIntent.getActivity(app, random.nextInt(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun channelIdFor(notificationType: String): String {
        return if (notificationType == "UNKNOWN") CHANNEL_ID_DEFAULT else CHANNEL_ID_IMPORTANT
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannels() {
        // The runtime check is what stops this code from running on older versions; @TargetApi
        // only silences lint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mgr = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mgr.createNotificationChannel(NotificationChannel(CHANNEL_ID_IMPORTANT, "Updates about your slots", NotificationManager.IMPORTANCE_HIGH))
            mgr.createNotificationChannel(NotificationChannel(CHANNEL_ID_DEFAULT, "Promotions", NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    /**
     * Object properties are initialised in order before any method runs, so random is ready even
     * though it is declared last.
     */
    private val random = Random()
}
