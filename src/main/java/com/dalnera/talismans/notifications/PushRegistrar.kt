/*
 * Sends the stored push token to the server and builds the extras bundle that notification intents
 * carry into the activity they open.
 */
package com.dalnera.talismans.notifications

import android.os.Bundle
import com.dalnera.talismans.core.ApiClient
import com.dalnera.talismans.ui.ghost_followers.AppLog
import com.dalnera.talismans.util.AppPreferences

object PushRegistrar {

    /**
     * Send fcm token to server.
     */
    fun sendTokenToServer(myAccountId: Long) {
        val deviceToken = AppPreferences.getInstance()
                .getString("notification_token", null)
        // If no token is stored under "notification_token", nothing is sent.
        if (deviceToken != null) {
            AppLog.verbose(TAG, "Sending FCM token to server.")
            ApiClient.sendFcmToken(deviceToken, myAccountId, null)
        }
    }

    fun buildNotificationExtras(notificationType: String, userId: Long?): Bundle {
        val extras = Bundle()
        if (userId != null) {
            extras.putLong("user_id", userId)
        }
        // Only FOLLOW_SLOT and MEDIA_SLOT add a "screen" extra. For example, "MEDIA_SLOT" with
        // userId 42 yields user_id=42 and screen=open_media_slot, while "UNKNOWN" with null yields
        // an empty bundle.
        if (notificationType == "FOLLOW_SLOT") {
            extras.putString("screen", "open_follow_slot")
        } else if (notificationType == "MEDIA_SLOT") {
            extras.putString("screen", "open_media_slot")
        }
        return extras
    }

    private val TAG = "NOTIFICATION"
}
