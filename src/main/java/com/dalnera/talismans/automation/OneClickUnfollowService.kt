/*
 * Runs a background Android service that unfollows a list of users one at a time for the owner
 * account given in the start intent. onStartCommand adds the intent's users to pendingUsers and
 * starts a chain of async tasks. Each task unfollows the head of the list, drops that user from
 * the registry's following list and from the queue, then schedules the next task. The chain ends
 * in stopSession when the queue empties or an unfollow returns a retryable status. A companion
 * flag records whether the service is running: it is set on start and cleared in onDestroy.
 */
package com.dalnera.talismans.automation

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.dalnera.talismans.client.pojo.User
import com.dalnera.talismans.core.UnfollowUtils
import com.dalnera.talismans.model.MyAccount
import com.dalnera.talismans.ui.ghost_followers.AppLog
import com.dalnera.talismans.managers.UserListRegistry
import com.dalnera.talismans.util.Tasks

class OneClickUnfollowService : Service() {

    private lateinit var ownerAccount: MyAccount

    private val pendingUsers = ArrayList<User>()
    private var unfollowCount = 0

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.verbose(TAG, "onStartCommand")
        if (intent != null) {
            setServiceRunning(true)
            val userList = intent.getParcelableArrayListExtra<User>(EXTRA_USER_LIST)
            // The !! throws if the owner extra is missing, before the user list is checked.
            ownerAccount = intent.getParcelableExtra<MyAccount>(EXTRA_OWNER_USER)!!

            if (userList == null) {
                throw IllegalStateException("owner id or users are null")
            }

            // Users are appended to whatever is already queued, not swapped in for it.
            pendingUsers.addAll(userList)
            if (pendingUsers.isEmpty()) {
                AppLog.verbose(TAG, "no users to unfollow.")
                stopSession()
            } else {
                unfollowNextUser()
            }
        }
        // A sticky restart delivers a null intent, which this method skips without doing any work.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun stopSession() {
        AppLog.verbose(TAG, "Stopping service.")
        pendingUsers.clear()
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        setServiceRunning(false)
    }

    // Unfollows the first pending user as a task, then continues with the rest.
    private fun unfollowNextUser() {
        Tasks.runAsync(Runnable {
            // A retryable status ends the whole session, and stopSession discards every user still
            // queued.
            if (UnfollowUtils.isRetryableStatus(UnfollowUtils.unfollowForAccount(pendingUsers[0], ownerAccount))) {
                AppLog.verbose(TAG, "limit reached. shutting service")
                stopSession()
                return@Runnable
            }

            unfollowCount++
            val userListState = UserListRegistry.getInstance().get(ownerAccount)
            // Keeps the owner's following list in UserListRegistry in step with each successful
            // unfollow.
            userListState.following.remove(pendingUsers[0])
            pendingUsers.removeAt(0)

            AppLog.verbose(TAG, "unfollowed user. count: $unfollowCount")
            if (pendingUsers.isEmpty()) {
                AppLog.verbose(TAG, "Unfollow complete.")
                stopSession()
            } else {
                // Each user gets a new async task, so users are handled one after another rather
                // than in a loop inside one task.
                unfollowNextUser()
            }
        }, true)
    }

    companion object {

        private const val TAG = "OneClickUnfollowService"
        private const val EXTRA_USER_LIST = "user_list"
        private const val EXTRA_OWNER_USER = "owner_user"

        /**
         * This flag is static, so it reflects the service state for the whole process rather than
         * for one instance.
         */
        private var isServiceRunning = false

        val serviceRunning: Boolean
            get() = isServiceRunning

        fun setServiceRunning(serviceRunning: Boolean) {
            isServiceRunning = serviceRunning
        }

        fun checkServiceRunning() = serviceRunning
    }
}
