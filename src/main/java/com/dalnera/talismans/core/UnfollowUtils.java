/*
 * Unfollows users through the shared Instagram client and records each HTTP 200 unfollow in the
 * recently-unfollowed table for the current account. unfollow makes the blocking request and maps
 * its status code to a boolean. unfollowWithCallback and unfollowAll run it off the main thread
 * and post results back to the main thread. A 400 or 429 status with adjustOnLimit set posts the
 * limit dialog and counts as failure. Database writes go through a single-thread executor, so they
 * run one at a time apart from the request loop.
 */
package com.dalnera.talismans.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.callbacks.NullableCallback;
import com.dalnera.talismans.callbacks.UserActionCallback;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.model.MyAccount;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Tasks;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnfollowUtils {

    /**
     * One background thread, so cache writes run in the order the unfollows succeeded.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    @WorkerThread
    public static boolean unfollow(User user, boolean adjustOnLimit, Context context) {
        boolean ok;
        int status = UnfollowUtils.unfollowAndCache(user);
        // The dialog needs both conditions; for example, 429 with adjustOnLimit false falls to
        // isOkStatus and returns false with no dialog.
        if (UnfollowUtils.isRetryableStatus(status) && adjustOnLimit) {
            Tasks.runOnMain(() -> AppUtils.showLimitReachedDialog(context));
            ok = false;
        } else {
            ok = isOkStatus(status);
        }
        return ok;
    }

    public static <T> void unfollowWithCallback(User user, boolean adjustOnLimit, Context context, NullableCallback<T> callback) {
        Tasks.runAsync(() -> {
            boolean ok = unfollow(user, adjustOnLimit, context);
            // A success calls onResult(null) and any failure calls onDone, both on the main
            // thread; with a null callback the unfollow still runs and its result is dropped.
            if (callback != null) {
                if (ok) {
                    Tasks.runOnMain(() -> callback.onResult(null));
                } else {
                    Tasks.runOnMain(callback::onDone);
                }
            }
        }, true);
    }

    /**
     * Stops at the first failure. That user goes to onFailed, earlier successes go to onUserAt with
     * a 1-based running count, and onFinished always fires last, also for an empty list. For example,
     * three users where the second fails give onUserAt(u1, 1), onFailed(u2), onFinished.
     */
    public static void unfollowAll(List<User> users, boolean adjustOnLimit, Context context, @NonNull UserActionCallback callback) {
        Tasks.runAsync(() -> {
            int done = 0;
            for (User user : users) {
                // Requests run one after another on the worker, each waiting for the previous
                // response.
                boolean ok = unfollow(user, adjustOnLimit, context);
                if (ok) {
                    // Pre-increment gives the 1-based count, copied into a final so the posted
                    // lambda keeps this value.
                    final int finalDone = ++done;
                    Tasks.runOnMain(() -> callback.onUserAt(user, finalDone));
                } else {
                    Tasks.runOnMain(() -> callback.onFailed(user));
                    // When the failure was a limit status with adjustOnLimit, the dialog was
                    // already posted before onFailed.
                    break;
                }
            }
            Tasks.runOnMain(callback::onFinished);
        }, true);
    }

    private static int unfollowAndCache(User user) {
        StringResponse response = InstagramHttpClient.getInstance().unfollowSync(user.getPk());
        // A missing response becomes status 0, which is neither ok nor in isRetryableStatus, so it
        // counts as a plain failure.
        if (response == null) {
            response = new StringResponse("", 0);
        }
        if (isSuccess(response)) {
            // Only an HTTP 200 is cached, and the write happens later on the executor.
            cacheUnfollowed(user);
        }
        return response.getStatusCode();
    }

    public static int unfollowForAccount(User user, MyAccount account) {
        // Uses the given account and skips the local cache, returning the raw status, or 0 for no
        // response.
        StringResponse response = InstagramHttpClient.getInstance().unfollowSync(account, user.getPk());
        if (response == null) {
            response = new StringResponse("", 0);
        }
        return response.getStatusCode();
    }

    public static boolean isRetryableStatus(int status) {
        // Both 400 and 429 count here, and unfollow treats either as the limit case.
        return status == HttpURLConnection.HTTP_BAD_REQUEST || status == 429 /*Too many requests*/;
    }

    public static boolean isSuccess(@Nullable StringResponse response) {
        return response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK;
    }

    public static boolean isOkStatus(int status) {
        return status == HttpURLConnection.HTTP_OK;
    }

    private static void cacheUnfollowed(User user) {
        executor.submit(() -> {
            try {
                // The current account id is read when the task runs, not when the unfollow
                // finished, so switching accounts in between files the row under the new one.
                UserDatabase.asRecentlyUnfollowedStore().addUser(user, AccountsManager.getInstance().getCurrentUserId());
            } catch (Exception e) {
                // Errors are logged and dropped, so one failed write stops neither the executor
                // nor the caller.
                AppLog.error("UNFOLLOW_UTILS", "Error adding to table", e);
            }
        });
    }
}
