/*
 * Collects one user's followers and following page by page from InstagramApi on a worker thread.
 * It keeps results and paging cursors between calls so a failed fetch can resume. Each fetch loops
 * over pages until a response carries no next cursor or stop is called, reporting progress through
 * FetchListener. A 400 status returns ERROR_LOGIN_REQUIRED and drops the cursor; a failed page
 * returns ERROR_UNKNOWN and keeps it. The following list also answers membership checks and can
 * grow through addFollowing while collecting is on.
 */
package com.dalnera.talismans.managers;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalnera.talismans.client.core.ClientUtil;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.client.pojo.UsersResponse;
import com.dalnera.talismans.callbacks.InstagramApi;
import com.dalnera.talismans.callbacks.ResponseCallback;
import com.dalnera.talismans.ui.ghost_followers.AppLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class UserList {

    private long userId;
    private List<User> followers;
    private List<User> following;
    private InstagramApi client;
    /**
     * Non-null only after a fetch failed part way; holds the page to request again and makes the
     * next fetch a resume.
     */
    private String followersCursor, followingCursor;
    /**
     * While true, addFollowing may append users to the following list.
     */
    private boolean collecting;
    /**
     * Cleared at the start of each fetch and set by stop; the page loop checks it after each page.
     */
    private boolean stopRequested;

    public enum FetchResult {
        ERROR_UNKNOWN, ERROR_LOGIN_REQUIRED, NO_ERROR
    }

    public interface FetchListener {
        void onProgress(String message);
    }

    public UserList(long userId) {
        init(userId);
    }

    private void init(long userId) {
        this.userId = userId;
        followers = new ArrayList<>();
        following = new ArrayList<>();
        followersCursor = null;
        followingCursor = null;
        client = InstagramHttpClient.getInstance();
        collecting = false;
        stopRequested = false;
    }


    public void stop() {
        stopRequested = true;
    }


    @WorkerThread
    public FetchResult fetchFollowers(@NonNull FetchListener listener) {
        // A fetch resumes only when a saved cursor exists; otherwise the list is replaced and
        // earlier results are dropped.
        boolean freshRequest = true;
        if (followers != null) {
            if (followersCursor != null) {
                freshRequest = false;
            }
        }
        if (freshRequest) {
            followers = new ArrayList<>();
            AppLog.info("USER_LIST", "Fresh request.");
        }
        // Reset here, so a stop call made before the fetch begins has no effect on it.
        stopRequested = false;
        if (!freshRequest) {
            AppLog.info("USER_LIST", "Not Fresh request.");
        }
        String cursor = followersCursor;
        UsersResponse response;
        do {
            // With a threshold of 1 the inner loop makes a single attempt: a failed response
            // raises count from 0 to 1 and the loop exits.
            final int RETRY_THRESHOLD = 1;
            int count = 0;
            response = null;
            do {
                response = client.getFollowersByPage(userId, cursor);
                // A null response keeps status 0, which skips the login check and counts as a
                // failed attempt below.
                int statusCode = 0;
                if (response != null) {
                    statusCode = response.getResponseCode();
                }
                if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // Dropping the cursor makes the next call a fresh fetch, for example after
                    // logging in again.
                    followersCursor = null;
                    return FetchResult.ERROR_LOGIN_REQUIRED;
                }
                if (!ClientUtil.isNull(response)) {
                    break;
                } else {
                    count++;
                    AppLog.info("USER_LIST", String.format("Retry count #%s", count));
                }
            } while (count < RETRY_THRESHOLD);
            if (ClientUtil.isNull(response)) {
                // Example: pages 1 and 2 succeed and page 3 fails, so page 3's cursor is kept and
                // the next call requests it again while keeping the users already collected.
                followersCursor = cursor;
                return FetchResult.ERROR_UNKNOWN;
            }
            if (followers != null) {
                followers.addAll(response.getUsers());
            }
            listener.onProgress(followers.size() + " followers scanned...");
            // A null next max id marks the last page and ends the loop.
            cursor = response.getNext_max_id();
        } while (cursor != null && !stopRequested);
        // Also reached after stop, so a stopped fetch reports NO_ERROR, keeps no cursor and the
        // next call starts fresh.
        followersCursor = null;
        return FetchResult.NO_ERROR;
    }


    /**
     * Mirrors fetchFollowers step for step, using the following list, its cursor and the following
     * endpoint.
     */
    @WorkerThread
    public FetchResult fetchFollowing(@NonNull FetchListener listener) {
        boolean freshRequest = true;
        if (following != null) {
            if (followingCursor != null) {
                freshRequest = false;
            }
        }
        if (freshRequest) {
            following = new ArrayList<>();
            AppLog.info("USER_LIST", "Fresh request.");
        }
        stopRequested = false;
        if (!freshRequest) {
            AppLog.info("USER_LIST", "Not Fresh request.");
        }
        String cursor = followingCursor;
        UsersResponse response;

        do {
            final int RETRY_THRESHOLD = 1;
            int count = 0;
            response = null;
            do {
                response = client.getFollowingByPage(userId, cursor);
                int statusCode = 0;
                if (response != null) {
                    statusCode = response.getResponseCode();
                }
                if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    followingCursor = null;
                    return FetchResult.ERROR_LOGIN_REQUIRED;
                }
                if (!ClientUtil.isNull(response)) {
                    break;
                } else {
                    count++;
                    AppLog.info("USER_LIST", String.format("Retry count #%s", count));
                }
            } while (count < RETRY_THRESHOLD);
            if (ClientUtil.isNull(response)) {
                followingCursor = cursor;
                return FetchResult.ERROR_UNKNOWN;
            }
            if (following != null) {
                following.addAll(response.getUsers());
            }
            listener.onProgress(following.size() + " following scanned...");
            cursor = response.getNext_max_id();
        } while (cursor != null && !stopRequested);
        followingCursor = null;
        return FetchResult.NO_ERROR;
    }


    /**
     * Returns the live list rather than a copy; a fresh fetch replaces it with a new list.
     */
    public List<User> getFollowers() {
        return followers;
    }


    public List<User> getFollowing() {
        return following;
    }

    /**
     * True only after a failed page, meaning the next fetchFollowers call resumes instead of
     * starting over.
     */
    public boolean hasFollowersCursor() {
        return (followersCursor != null);
    }

    public boolean hasFollowingCursor() {
        return (followingCursor != null);
    }

    /**
     * Only forwards the request; the following list is not updated here.
     */
    public void follow(Long userId, ResponseCallback callback) {
        client.followAsync(userId, callback);
    }

    /**
     * Uses User equality for the check; a null or empty list gives false.
     */
    public boolean isFollowing(User user) {
        if (following != null && !following.isEmpty()) {
            return following.contains(user);
        }
        return false;
    }

    public boolean isFollowingId(long userId) {
        if (following != null && !following.isEmpty()) {
            // Builds a probe User that carries only the id, so the result depends on how User
            // defines equality.
            User user = new User("", userId, "", "");
            return following.contains(user);
        }
        return false;
    }

    public void addFollowing(User user) {
        // Ignored unless collecting is on; the contains check keeps the same user from being added
        // twice.
        if (collecting && !following.contains(user)) {
            following.add(user);
        }
    }

    /**
     * Compares against the id this list was created for.
     */
    public boolean isOwner(long userId) {
        return this.userId == userId;
    }

    public boolean isCollecting() {
        return collecting;
    }

    public synchronized void setCollecting(boolean collecting) {
        this.collecting = collecting;
    }
}
