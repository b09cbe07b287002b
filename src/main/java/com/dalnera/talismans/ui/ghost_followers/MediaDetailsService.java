/*
 * Computes which users liked and commented on the signed-in account's recent posts and stores the
 * results for one user id. onHandleIntent runs on the IntentService worker thread, reads the
 * "user_id" extra and calls fetchRecentMedia, which blocks on a media list request and passes the
 * list to processMedia. For each post, processMedia fetches the likers and then the comments, and
 * countLikers and countCommenters add to two shared count maps keyed by User. Once every post is
 * fetched, the save methods replace the stored top likers and top commenters, a
 * FetchResultEvent(false) is posted and a notification is shown. An empty list or a failed request
 * posts FetchResultEvent(true) instead.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.core.RequestManager;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.ui.ghost_followers.events.FetchResultEvent;
import com.dalnera.talismans.ui.ghost_followers.model.Comment;
import com.dalnera.talismans.ui.ghost_followers.model.Media;
import com.dalnera.talismans.ui.ghost_followers.model.User;
import com.dalnera.talismans.util.AppPreferences;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.InstagramUrls;
import com.dalnera.talismans.util.ServerUrls;
import com.dalnera.talismans.util.Tasks;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaDetailsService extends IntentService {
    private RequestQueue requestQueue;

    private long userId;

    private UserDatabase database;

    /**
     * Counts add up over every post handled by this instance; keys are matched through User's
     * equals and hashCode.
     */
    private Map<User, Integer> commenterCounts = new HashMap<>();
    private Map<User, Integer> likerCounts = new HashMap<>();
    private Gson gson = new Gson();

    public MediaDetailsService() {
        super("MediaDetailsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.verbose("MediaFetcherService", "Service Started.");
        // A new Volley queue is made for each intent, and its HurlStack passes every request URL
        // through ServerUrls.rewrite before connecting.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(ServerUrls::rewrite));

        database = UserDatabase.getInstance();
        if (intent != null) {
            // -1 is the default when the extra is missing, and then nothing is fetched and no
            // event is posted.
            userId = intent.getLongExtra("user_id", -1);
            if (userId != -1)
                fetchRecentMedia();
        }
    }

    private void postEvent(final Object event) {
        // The bus post is wrapped in a Runnable and handed to Tasks.runOnMain rather than made
        // directly from this worker thread.
        Tasks.runOnMain(new Runnable() {
            @Override
            public void run() {
                App.bus.post(event);
            }
        });
    }

    private void fetchRecentMedia() {
        // The access token belongs to the account that AccountsManager reports as current, and
        // count=100 asks for up to 100 recent posts.
        final String url = "https://api.dalnera.com/v1/users/self/media/recent/?access_token=" + AppPreferences.getInstance().getAccessToken(AccountsManager.getInstance().getCurrentUserId()) + "&count=100";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future);
        requestQueue.add(request);
        try {
            // Blocks the worker thread for up to 10 seconds; a timeout, a Volley error or an
            // interruption all end in the catch block.
            JSONObject response = future.get(10, TimeUnit.SECONDS); // this will block
            List<Media> media = parseMedia(response);

            // No posts, or a response that could not be parsed, is reported with the same
            // FetchResultEvent(true) as a failure.
            if (media == null || media.size() == 0) {
                postEvent(new FetchResultEvent(true));
                return;
            }
            processMedia(media);
        } catch (Exception e) {
            e.printStackTrace();
            postEvent(new FetchResultEvent(true));
        }
        // Reached after processMedia returns or after a caught failure, but not after the
        // empty-list return above; the same request object is then handed to RequestManager's
        // queue.
        RequestManager.getInstance().addToQueue(request);
    }

    private void processMedia(List<Media> media) {
        // The || short-circuits, so when the likers request for a post fails, its comments are not
        // requested and the loop stops.
        for (Media m : media) {
            // A failed request has posted FetchResultEvent(true) already, so nothing is saved.
            if (!fetchLikers(m) || !fetchComments(m)) return;
        }
        try {
            saveTopLikers();
            saveTopCommenters();
            //everything fetched and saved successfully.
            postEvent(new FetchResultEvent(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.verbose("MediaFetcherService", "data fetched and successfully added to the database");

        showNotification();
    }

    private void showNotification() {
        //start a notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
        String title = getString(R.string.app_name);
        String message = getString(R.string.ghost_followers_data_loaded);

        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(message);

        builder.setSmallIcon(R.drawable.notification_white);

        try {
            Bitmap logoBitmap = AppUtils.getAppLogoBitmap(this);
            builder.setLargeIcon(logoBitmap);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.setLights(Color.GREEN, 3000, 3000);
        builder.setDefaults(Notification.DEFAULT_SOUND);

        Intent intent = new Intent(this, FollowersEngagementActivity.class);
        // The request code comes from the current time, so each PendingIntent differs, while the
        // fixed notification id 123 makes a new notification replace the previous one.
        int notificationCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(123, builder.build());

        stopSelf();
    }

    private void saveTopLikers() throws JSONException {
        // Old rows for this user are deleted first, so the table holds only this run's results.
        database.deleteForUser(userId, UserDatabase.Table.TOP_LIKERS);
        Map<User, Integer> sortedMap = AppUtils.sortByValueDescending(likerCounts);
        Set<User> keySet = sortedMap.keySet();
        JSONArray likerArray = new JSONArray();

        for (User user : keySet) {
            JSONObject likerObject = new JSONObject();
            // The user is turned into a Gson JSON string and parsed back, so it nests as an object
            // and not as a quoted string; each entry looks like {"user": {...}, "count": 3}.
            likerObject.put("user", new JSONObject(new Gson().toJson(user)));
            likerObject.put("count", sortedMap.get(user));
            likerArray.put(likerObject);
        }
        // The array is stored as a single JSON string in the order that sortByValueDescending's
        // key set gives.
        database.insertAndCount(userId, likerArray.toString(), UserDatabase.Table.TOP_LIKERS);
    }

    private void saveTopCommenters() throws JSONException {
        database.deleteForUser(userId, UserDatabase.Table.TOP_COMMENTERS);
        Map<User, Integer> sortedMap = AppUtils.sortByValueDescending(commenterCounts);
        Set<User> keySet = sortedMap.keySet();
        JSONArray commenterArray = new JSONArray();

        for (User user : keySet) {
            JSONObject commenterObject = new JSONObject();
            commenterObject.put("user", new JSONObject(new Gson().toJson(user)));
            commenterObject.put("count", sortedMap.get(user));
            commenterArray.put(commenterObject);
        }
        database.insertAndCount(userId, commenterArray.toString(), UserDatabase.Table.TOP_COMMENTERS);
    }

    /**
     * A failure stops the service, posts FetchResultEvent(true) and returns false, which ends the
     * loop in processMedia.
     */
    private boolean fetchComments(Media media) {
        final String url = InstagramUrls.commentsUrl(media.getId(), userId);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // With a null body, Volley's JsonObjectRequest uses GET, which matches the explicit method
        // in fetchRecentMedia.
        JsonObjectRequest request = new JsonObjectRequest(url, null, future, future);
        requestQueue.add(request);
        try {
            JSONObject response = future.get(10, TimeUnit.SECONDS); // this will block
            countCommenters(response);
            return true;
        } catch (Exception e) {
            // Any exception counts as failure, including a JSONException from countCommenters when
            // "data" is missing.
            stopSelf();
            postEvent(new FetchResultEvent(true));
            e.printStackTrace();
            return false;
        }
    }

    private boolean fetchLikers(Media media) {
        final String url = InstagramUrls.likesUrl(media.getId(), userId);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(url, null, future, future);
        requestQueue.add(request);
        try {
            JSONObject response = future.get(10, TimeUnit.SECONDS); // this will block
            countLikers(response);
            return true;
        } catch (Exception e) {
            stopSelf();
            postEvent(new FetchResultEvent(true));
            stopSelf();
            e.printStackTrace();
            return false;
        }
    }

    private void countLikers(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        Type type = new TypeToken<List<User>>() {
        }.getType();
        // The response's "data" field must hold a JSON array of users; if the key is missing, a
        // JSONException is thrown and fetchLikers treats it as a failed request.
        List<User> likers = gson.fromJson(json.getString("data"), type);
        if (likers == null || likers.size() == 0)
            return;

        // One count per appearance, so a user found in the likers of three posts ends at 3.
        for (User user : likers) {
            if (likerCounts.containsKey(user)) {
                int count = likerCounts.get(user);
                likerCounts.put(user, ++count);
            } else {
                likerCounts.put(user, 1);
            }
        }
    }

    private void countCommenters(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        Type type = new TypeToken<List<Comment>>() {
        }.getType();
        List<Comment> comments = gson.fromJson(json.getString("data"), type);

        if (comments == null || comments.size() == 0)
            return;

        for (Comment comment : comments) {
            // Counts by comment author, so two comments from one user on one post add 2.
            User user = comment.getFrom();
            if (commenterCounts.containsKey(user)) {
                int count = commenterCounts.get(user);
                commenterCounts.put(user, ++count);
            } else {
                commenterCounts.put(user, 1);
            }
        }
    }

    private List<Media> parseMedia(JSONObject response) {
        // Returns null for a null response or a missing "data" key, and fetchRecentMedia treats
        // null like an empty list.
        if (response == null)
            return null;
        Type type = new TypeToken<List<Media>>() {
        }.getType();
        List<Media> mediaList = null;
        try {
            mediaList = gson.fromJson(response.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaList;
    }
}
