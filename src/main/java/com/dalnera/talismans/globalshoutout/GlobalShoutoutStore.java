/*
 * Keeps one shared store holding the shoutout slots fetched from the backend and a random
 * selection of them. loadSlots fetches the list once and then serves it from memory until reset or
 * a forced reload, and pickRandomSlots samples from it. followSlot queues a follow on a
 * single-thread executor; the task skips accounts already followed, sends the follow, records a
 * success in the user registry, and then reports the follow to the backend. startShoutouts queues
 * up to 30 such follows from a background task, and viewSlot opens a profile and reports a view.
 */
package com.dalnera.talismans.globalshoutout;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Tasks;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * This class resolves the requests from UI for global shoutouts slots data.
 */
public class GlobalShoutoutStore {

    private static GlobalShoutoutStore instance = null;
    /**
     * Replaced as a whole by each successful fetch, so a list returned earlier by getSlots keeps
     * the old contents.
     */
    private ArrayList<Slot> slots;
    /**
     * The same list object is returned by every pickRandomSlots call and refilled in place, so
     * anyone holding it sees later picks.
     */
    private ArrayList<Slot> selectedSlots;
    private boolean loaded;
    /**
     * Replaced by reset; followSlot submits to whichever executor is current at that moment.
     */
    private ExecutorService executor;
    private Random random = new Random();

    /**
     * Synchronized so two threads calling this first at the same moment cannot create two stores.
     */
    public static synchronized GlobalShoutoutStore getInstance() {
        if (instance == null) {
            instance = new GlobalShoutoutStore();
        }
        return instance;
    }

    private GlobalShoutoutStore() {
        slots = new ArrayList<>();
        selectedSlots = new ArrayList<>();

        // reset creates the first executor here; without this call, followSlot would find no
        // executor to submit to.
        reset();
    }

    /**
     * Installs a new single-thread executor, so follows submitted after this run one at a time in
     * order; the previous one finishes the follows it holds and then ends its thread. Clearing the
     * lists and the loaded flag makes the next loadSlots fetch again.
     */
    public void reset() {
        ExecutorService previous = executor;
        executor = Executors.newFixedThreadPool(1);
        if (previous != null) {
            previous.shutdown();
        }
        slots.clear();
        selectedSlots.clear();
        loaded = false;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    public void loadSlots(boolean forceReload, final VolleyCallback<ArrayList<Slot>> callback) {
        // A cached list goes to the callback at once, on the caller's thread, before loadSlots
        // returns.
        if(loaded && !forceReload) {
            callback.onSuccess(slots);
            return;
        }

        ApiClient.fetchShoutoutSlots(new VolleyCallback<ArrayList<Slot>>() {
            @Override
            public void onSuccess(ArrayList<Slot> response) {
                // If the fetch returns null, pickRandomSlots and shoutoutRandomSlots treat the
                // store as having no slots.
                slots = response;
                loaded = true;
                callback.onSuccess(slots);
            }

            @Override
            public void onError(VolleyError error) {
                // loaded is left unchanged on error, so after a failed first load the next call
                // fetches again.
                callback.onError(error);
            }
        });
    }

    /**
     * Draws with replacement, so a slot can appear more than once and count may exceed the list
     * size. For example, with 5 slots and count 3, three indices in 0..4 are drawn. An existing
     * selection is kept unless forceRefresh is set. With no slots, the current selection is
     * returned untouched, and a count of zero or less leaves a refreshed selection empty.
     */
    public ArrayList<Slot> pickRandomSlots(int count, boolean forceRefresh) {
        if(slots == null || slots.size() == 0) {
            return selectedSlots;
        }

        if(forceRefresh || selectedSlots.size() <= 0) {
            selectedSlots.clear();
            for (int i = 0; i < count; i++) {
                int position = random.nextInt(slots.size());
                Slot slot = slots.get(position);
                selectedSlots.add(slot);
            }
        }

        return selectedSlots;
    }

    public void followSlot(final Slot slot, final Context context, final String referrer) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The checks run inside the task, so a null slot or context is dropped quietly
                // instead of throwing on the caller.
                if (slot == null || context == null) {
                    return;
                }

                // The check runs at execution time, so when the same slot is queued twice and the
                // first follow succeeds, the second task stops here. Tasks run one at a time, and
                // a success adds the user to the registry before the next task starts.
                if(UserListRegistry.getInstance().getCurrent().isFollowingId(slot.getUserId())) {
                    return;
                }

                followUser(slot, context, referrer);

                // The count is reported whether the follow succeeded or not, because the result of
                // followUser is not used.
                ApiClient.updateFollowCount(slot.getUserId(), slot.getId(), new VolleyCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        AppLog.verbose("GlobalShoutoutStore", "updated follow count of slot.");
                    }

                    @Override
                    public void onError(VolleyError error) {
                        AppLog.verbose("GlobalShoutoutStore", "error while updating follow count of slot.");
                    }
                });
            }
        });
    }

    /**
     * position indexes the full slots list, not the random selection; an index outside the list
     * makes ArrayList.get throw.
     */
    public void viewSlot(Context context, int position) {
        Slot slot = slots.get(position);
        if(slot == null) {
            return;
        }

        // open the instagram profile of user.
        AppUtils.openInstagramProfile(context, slot.getUsername());

        // update the user view count.
        ApiClient.updateViewCount(slot.getUserId(), slot.getId(), new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                AppLog.verbose("GlobalShoutoutStore", "updated view count of slot.");
            }

            @Override
            public void onError(VolleyError error) {
                AppLog.verbose("GlobalShoutoutStore", "error while updating view count of slot.");
            }
        });
    }

    /**
     * Called only from the executor task, so the synchronous follow request runs off the caller's
     * thread. Only status 200 counts as success and returns true.
     */
    private boolean followUser(@NonNull Slot slot, Context context, String referrer) {
        AppLog.info("GlobalShoutoutStore", "Following slot: " + slot.getUsername());

        InstagramHttpClient httpClient = InstagramHttpClient.getInstance();
        StringResponse stringResponse = httpClient.followSync(slot.getUserId());

        // A missing response becomes status 0, so it takes the failure branch.
        if(stringResponse == null) {
            stringResponse = new StringResponse("", 0);
        }

        switch (stringResponse.getStatusCode()) {
            case 200:
                AppLog.info("GlobalShoutoutStore", "Follow success: " + slot.getUsername());
                slot.setFollowing(true);
                EventLogger.logFollowed(referrer);
                UserListRegistry registry = UserListRegistry.getInstance();
                // Adding the user to the current following list is what makes later isFollowingId
                // checks skip this account.
                registry.getCurrent().addFollowing(new User(
                        slot.getFullname(),
                        Long.valueOf(slot.getUserId()),
                        slot.getProfilePicUrl(),
                        slot.getUsername()));
                return true;
            default:
                AppLog.info("GlobalShoutoutStore", "Follow failure: " + slot.getUsername());
                slot.setFollowing(false);
                return false;
        }
    }

    public void startShoutouts(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                shoutoutRandomSlots(context);
            }
        };
        // Only draws slots and queues follows; the follows themselves run one by one on the
        // executor.
        Tasks.runAsync(runnable, true);
    }

    private void shoutoutRandomSlots(Context context) {
        // At most 30 draws, fewer when there are fewer slots: 12 slots give 12 draws. Draws repeat
        // freely, so some slots may never be picked.
        int count = 30;
        if(slots == null || slots.isEmpty()) {
            return;
        }

        if(slots.size() < 30) {
            count = slots.size();
        }

        for (int index = 0; index < count; index++) {
            Slot nextSlot = pickRandomSlot();
            if(context == null || nextSlot == null) {
                return;
            }

            // Skips accounts already followed before queuing them; a skipped draw still counts
            // toward the total.
            if(UserListRegistry.getInstance().getCurrent().isFollowingId(nextSlot.getUserId())) {
                continue;
            }

            followSlot(nextSlot, context, "Global_Shoutout_inner");
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Expects slots to be non-empty, since Random.nextInt throws for a bound of zero.
     */
    private Slot pickRandomSlot() {
        int position = random.nextInt(slots.size());
        return slots.get(position);
    }

    public String getErrorMessage(VolleyError error) {
        // Only an HTTP 403 from the server maps to the blocked message. No error, no network
        // response, or any other status gives the generic text.
        if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 403) {
            return App.appContext.getString(R.string.iap_invalid_blocked_message);
        } else {
            return App.appContext.getString(R.string.generic_error_text);
        }
    }
}
