package com.dalnera.talismans.notifications

/**
 * Hands a push message's data to NotificationHelper, which decides what it shows.
 */
object NotificationDispatcher {

    fun dispatch(data: Map<String, String>) {
        NotificationHelper.showNotification(data)
    }
}
