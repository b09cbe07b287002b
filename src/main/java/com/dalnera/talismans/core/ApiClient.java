/*
 * Static client for the backend. Every public method builds a Volley JsonObjectRequest against a
 * URL from ApiUrls, with a JSON body for the POST calls, and hands it to RequestManager's shared
 * queue, unless building that body throws. The methods return at once, and the answer arrives
 * later through the caller's VolleyCallback: onSuccess with the parsed or raw result, onError with
 * a VolleyError. Most listeners turn a null body into onError carrying "Response == null". Where a
 * named array is read, its absence usually ends in onError wrapping the JSONException. Gson maps
 * replies onto Slot, MediaSlot, MGUser and Stats.
 */
package com.dalnera.talismans.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.globalshoutout.ApiUrls;
import com.dalnera.talismans.globalshoutout.Slot;
import com.dalnera.talismans.mediaslots.MediaSlot;
import com.dalnera.talismans.megafollowers.MGUser;
import com.dalnera.talismans.model.Stats;
import com.dalnera.talismans.ui.ghost_followers.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * GETs the subscribed-users list and expects its entries under the "users" array. A body
     * without that key, or with a non-array value there, throws JSONException, which reaches the
     * callback as onError wrapped in a VolleyError.
     */
    public static void fetchShoutoutSlots(@NonNull VolleyCallback<ArrayList<Slot>> callback) {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                ApiUrls.getSubscribedUsersUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONArray usersArray = response.getJSONArray("users");

                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic type
                                // ArrayList<Slot> available at runtime despite erasure, so Gson
                                // builds Slot objects; a bare ArrayList.class would give a list of
                                // maps.
                                java.lang.reflect.Type type = new

                                        TypeToken<ArrayList<Slot>>() {
                                        }.getType();

                                // The array is turned back into text because Gson reads JSON text,
                                // not org.json objects.
                                ArrayList<Slot> slots = gson.fromJson(usersArray.toString(), type);
                                // An empty "users" array gives an empty list, which is still
                                // delivered through onSuccess.
                                callback.onSuccess(slots);

                            } catch (JSONException e) {
                                callback.onError(new VolleyError(e));
                            }
                        } else {
                            callback.onError(new VolleyError("Response == null"));
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });

        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * Posts a caller-built body to the book-slot URL and passes the server's reply through
     * untouched. The payload is not inspected here, so its fields are up to the caller.
     */
    public static void sendPayload(@NonNull JSONObject payload,
                                   @NonNull VolleyCallback<JSONObject> callback) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ApiUrls.getBookSlotUrl(),
                payload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            // The full reply goes to the verbose log before the callback runs.
                            AppLog.info("API_UTILS", response.toString());
                            callback.onSuccess(response);
                        } else {
                            callback.onError(new VolleyError("Response == null"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Booking errors are also sent to Crashlytics as non-fatal reports before
                        // the callback hears of them; no other method here does that.
                        Crashlytics.logException(error);
                        callback.onError(error);

                    }
                });
        RequestManager.getInstance().addToQueue(jsonObjectRequest);
    }

    /**
     * Plain GET whose reply goes to onSuccess as raw JSON; reading the availability fields is left
     * to the caller.
     */
    public static void checkAvailability(VolleyCallback<JSONObject> callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                ApiUrls.getCheckAvailabilityUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            AppLog.info("API_UTILS", response.toString());
                            callback.onSuccess(response);
                        } else {
                            callback.onError(new VolleyError("Response == null"));
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });

        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * Registers or looks up the account from the user's id, username and profile picture URL, and
     * maps the whole reply onto a new MGUser. If building the body throws JSONException, the stack
     * trace is printed, no request is queued and the callback is never called.
     */
    public static void getOrCreateAccount(VolleyCallback<MGUser> callback, MGUser principalUser) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("user_id", principalUser.getUser_id());
            payload.put("username", principalUser.getUsername());
            payload.put("profile_pic_url", principalUser.getProfile_pic_url());

            AppLog.verbose("API_UTILS", "getOrCreateAccount() payload = " + payload.toString());

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, ApiUrls.getMegaAccountUrl(), payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // This null branch builds its error inline, so unlike
                            // notifyNullResponse it writes no "Response = null" log line.
                            if (response == null) {
                                callback.onError(new VolleyError("Response == null"));
                            } else {
                                AppLog.verbose("API_UTILS", "getOrCreateAccount() response = "
                                        + response.toString());
                                Gson gson = new Gson();
                                // Gson maps the top-level reply object itself onto MGUser, not a
                                // nested key, so fields absent from the reply are not set by it.
                                MGUser user = gson.fromJson(response.toString(), MGUser.class);
                                callback.onSuccess(user);
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The callback runs before the MG_ACCOUNT_API_ERROR analytics event is
                            // sent.
                            callback.onError(error);
                            EventLogger.logEventType(EventLogger.EventType.MG_ACCOUNT_API_ERROR);
                        }

                    }
            );

            RequestManager.getInstance().addToQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user id becomes part of the URL built by ApiUrls. The reply's "users" array becomes a
     * List of MGUser; a missing "users" key prints the stack trace and ends in onError.
     */
    public static void getLiveFeed(VolleyCallback<List<MGUser>> callback, long userId) {


        AppLog.verbose("API_UTILS", "getLiveFeed()");
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                ApiUrls.getLiveFeedUrl(userId),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {

                            try {
                                AppLog.verbose("API_UTILS", "getLiveFeed() response = "
                                        + response.toString());
                                JSONArray usersArray = response.getJSONArray("users");
                                Gson gson = new Gson();
                                java.lang.reflect.Type type = new TypeToken<List<MGUser>>() {
                                }.getType();
                                // An empty "users" array gives an empty list on onSuccess, not an
                                // error.
                                List<MGUser> users = gson.fromJson(usersArray.toString(), type);
                                callback.onSuccess(users);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(new VolleyError(e));
                            }
                        } else {
                            notifyNullResponse(callback);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });

        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * Records that meId followed buddyId by posting {"from": meId, "to": buddyId}, for example
     * {"from":12,"to":34}.
     */
    public static void megaFollowUser(VolleyCallback<JSONObject> callback, long meId, long buddyId) {
        AppLog.verbose("API_UTILS", "megaFollowedUser()");

        try {
            JSONObject payload = new JSONObject();
            payload.put("from", meId);
            payload.put("to", buddyId);

            AppLog.verbose("API_UTILS", "Payload = " + payload.toString());

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, ApiUrls.getMegaFollowedUrl(), payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) {
                                notifyNullResponse(callback);
                            } else {
                                AppLog.verbose("API_UTILS", "Response = "
                                        + response.toString());
                                // Callers get a new empty JSONObject instead of the server's
                                // reply, so nothing the server returns can be read from onSuccess
                                // here.
                                callback.onSuccess(new JSONObject());
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.error("API_UTILS", "Error = " + error);
                            // Here the analytics event is sent before the callback, the reverse of
                            // getOrCreateAccount.
                            EventLogger.logEventType(EventLogger.EventType.Mg_FOLLOW_API_ERROR);
                            callback.onError(error);
                        }

                    }
            );

            RequestManager.getInstance().addToQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same identity fields as getOrCreateAccount plus the user's followers_purchased
     * count. As with megaFollowUser, success delivers an empty JSONObject, and a JSONException
     * while building the body means no request and no callback.
     */
    public static void megaPurchasedFollowers(VolleyCallback<JSONObject> callback,
                                              MGUser principalUser) {

        AppLog.verbose("API_UTILS", "megaPurchasedFollowers()");

        try {
            JSONObject payload = new JSONObject();
            payload.put("user_id", principalUser.getUser_id());
            payload.put("username", principalUser.getUsername());
            payload.put("profile_pic_url", principalUser.getProfile_pic_url());
            payload.put("followers_purchased", principalUser.getFollowers_purchased());

            AppLog.verbose("API_UTILS", "Payload = " + payload.toString());

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, ApiUrls.getMegaPurchasedUrl(), payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) {
                                notifyNullResponse(callback);
                            } else {
                                AppLog.verbose("API_UTILS", "Response = " + response.toString());
                                callback.onSuccess(new JSONObject());
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.error("API_UTILS", "Error = " + error.toString());
                            callback.onError(error);
                        }

                    }
            );
            RequestManager.getInstance().addToQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a coin change together with the purchase token and product id. The reply body is
     * dropped in favour of an empty JSONObject, and a JSONException while building the body leaves
     * the callback uncalled.
     */
    public static void updateCoins(VolleyCallback<JSONObject> callback,
                                   long userId, String token, int coins, String productId) {
        try {
            // %s with an int prints its decimal form, for example "updateCoins() coins = 50".
            AppLog.verbose("API_UTILS", String.format("updateCoins() coins = %s", coins));

            JSONObject payload = new JSONObject();
            payload.put("user_id", userId);
            payload.put("token", token);
            payload.put("coins", coins);
            payload.put("product_id", productId);

            // The purchase token is kept out of the log
            AppLog.verbose("API_UTILS", "Payload = user_id: " + userId + ", coins: " + coins
                    + ", product_id: " + productId);

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, ApiUrls.getUpdateCoinsUrl(), payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) {
                                notifyNullResponse(callback);
                            } else {
                                AppLog.verbose("API_UTILS", "Response = " + response.toString());
                                callback.onSuccess(new JSONObject());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.error("API_UTILS", "Response = " + error.toString());
                            callback.onError(error);
                        }
                    }
            );

            RequestManager.getInstance().addToQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches remote configuration. This listener has no null check, so a null body reaches
     * onSuccess as null instead of becoming onError; callers of getConfig must handle a null
     * result.
     */
    public static void getConfig(VolleyCallback<JSONObject> callback) {
        AppLog.verbose("API_UTILS", "getConfig()");
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                ApiUrls.getConfigUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.verbose("API_UTILS", "config fetched successfully.");
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The logged text is fixed; the VolleyError itself is only passed on to
                        // the callback.
                        AppLog.error("API_UTILS", "Error while fetching config.");
                        callback.onError(error);
                    }
                }
        );

        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * userId only shapes the url. The response reaches the callback unparsed.
     */
    public static void fetchOrderStatus(long userId, VolleyCallback<JSONObject> callback) {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                ApiUrls.getOrderStatusUrl(userId),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            notifyNullResponse(callback);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });

        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * Parses the capitalised "MediaList" key into MediaSlot objects. If that key is missing or not
     * an array, the callback gets onError with the JSONException.
     */
    public static void getMediaList(VolleyCallback<List<MediaSlot>> callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                ApiUrls.getSubscribedMediaUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The try also covers the null check, but only getJSONArray can throw
                        // JSONException here.
                        try {
                            if (response == null) {
                                notifyNullResponse(callback);
                            } else {
                                JSONArray mediaArray = response.getJSONArray("MediaList");

                                Gson gson = new Gson();
                                // As in fetchShoutoutSlots, the TypeToken keeps the element type
                                // MediaSlot for Gson.
                                java.lang.reflect.Type type = new
                                        TypeToken<ArrayList<MediaSlot>>() {
                                        }.getType();

                                ArrayList<MediaSlot> mediaSlots = gson.fromJson(mediaArray.toString(), type);
                                callback.onSuccess(mediaSlots);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new VolleyError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });

        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * Posts the caller's action object to the book-media-slot URL; the reply is forwarded raw, and
     * a null body becomes onError.
     */
    public static void submitAction(JSONObject actionObject,
                                    VolleyCallback<JSONObject> callback) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ApiUrls.getBookMediaSlotUrl(),
                actionObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            notifyNullResponse(callback);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });
        RequestManager.getInstance().addToQueue(jsonObjectRequest);
    }

    /**
     * Same request shape as submitAction, but posted to ApiUrls' save-media-liked URL.
     */
    public static void saveMediaLiked(JSONObject data,
                                  VolleyCallback<JSONObject> callback) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ApiUrls.getSaveMediaLikedByUserDetailsUrl(),
                data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            notifyNullResponse(callback);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });
        RequestManager.getInstance().addToQueue(jsonObjectRequest);
    }

    /**
     * Collects the ids under "media_ids" as longs. A JSONException is swallowed, and the ids read
     * so far still go to onSuccess. A missing key gives an empty list, and [5, "x", 7] gives [5],
     * because getLong fails on "x" and ends the loop. getLong accepts numeric strings, so "7"
     * would be read as 7.
     */
    public static void getMediaIds(long userId, VolleyCallback<List<Long>> callback) {
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                ApiUrls.getMediaLikedByUserUrl(userId),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        if (response == null) {
                            notifyNullResponse(callback);
                        } else {
                            // The list exists before the try, so a partial result survives the
                            // exception.
                            final List<Long> mediaIds = new ArrayList<>();
                            try {
                                JSONArray mediaIdsArray = response.getJSONArray("media_ids");
                                for (int index = 0; index < mediaIdsArray.length(); index++) {
                                    long id = mediaIdsArray.getLong(index);
                                    mediaIds.add(id);
                                }
                            } catch (JSONException e) {
                                // Let it pass
                            }

                            callback.onSuccess(mediaIds);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });
        RequestManager.getInstance().addToQueue(jsonObjectRequest);
    }

    /**
     * Posts user_id and slot_id to the view-count URL, for example {"user_id":12,"slot_id":3}, and
     * passes the reply through raw. A JSONException while filling the body is swallowed, so
     * nothing is queued and the callback stays silent.
     */
    public static void updateViewCount(long userId, long slotId, VolleyCallback<JSONObject> callback) {
        JSONObject payload = null;
        try {
            payload = new JSONObject();
            payload.put("user_id", userId);
            payload.put("slot_id", slotId);

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, ApiUrls.getUpdateViewCountUrl(), payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) {
                                notifyNullResponse(callback);
                            } else {
                                callback.onSuccess(response);
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            callback.onError(error);
                        }

                    }
            );
            RequestManager.getInstance().addToQueue(request);
        } catch (JSONException e) {
            // Won't happen
        }
    }

    /**
     * Same body as updateViewCount, posted to a different url. Errors are forwarded unchanged through
     * ErrorCallbackListener.
     */
    public static void updateFollowCount(long userId, long slotId, VolleyCallback<JSONObject> callback) {
        JSONObject payload = null;
        try {
            payload = new JSONObject();
            payload.put("user_id", userId);
            payload.put("slot_id", slotId);

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, ApiUrls.getUpdateFollowCountUrl(), payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) {
                                notifyNullResponse(callback);
                            } else {
                                callback.onSuccess(response);
                            }
                        }

                    },
                    ErrorCallbackListener.forCallback(callback));
            RequestManager.getInstance().addToQueue(request);
        } catch (JSONException e) {
            // Won't happen
        }
    }

    /**
     * GETs the like statistics for userId and maps the whole reply onto Stats with Gson; a null
     * body goes through notifyNullResponse.
     */
    public static void getStats(long userId, VolleyCallback<Stats> callback) {
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                ApiUrls.getUserMediaLikesStatsUrl(userId),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        if (response == null) {
                            notifyNullResponse(callback);
                        } else {
                            callback.onSuccess(new Gson().fromJson(response.toString(), Stats.class));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });
        RequestManager.getInstance().addToQueue(jsonObjectRequest);
    }

    /**
     * Registers deviceId against userId at the register-device URL. The callback may be null:
     * every path checks it, either directly or inside notifyNullResponse, so a call without one
     * only produces log lines.
     */
    public static void sendFcmToken(String deviceId, long userId,
                                    @Nullable VolleyCallback<JSONObject> callback) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("user_id", userId);
            payload.put("device_id", deviceId);

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, ApiUrls.getRegisterDeviceUrl(), payload,

                    response -> {
                        if (response == null) {
                            notifyNullResponse(callback);
                        } else {
                            AppLog.verbose("API_UTILS", "FCM token send to server.");
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        }
                    },

                    error -> {
                        AppLog.verbose("API_UTILS", "Error while sending FCM token to server.");
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
            );
            RequestManager.getInstance().addToQueue(request);
        } catch (JSONException e) {
            // Won't happen
        }
    }

    /**
     * Shared null-body handler: it logs, then reports a VolleyError with the message "Response ==
     * null". A null callback is tolerated, and then only the log line is written. The raw
     * VolleyCallback type lets it serve callbacks of any result type.
     */
    private static void notifyNullResponse(VolleyCallback callback) {
        AppLog.verbose("API_UTILS", "Response = null");
        if (callback != null) {
            callback.onError(new VolleyError("Response == null"));
        }
    }
}
