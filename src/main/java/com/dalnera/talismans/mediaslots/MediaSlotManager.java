/*
 * Keeps one process-wide cache of media slots. loadSlots fetches the slot list, then setSlots
 * fetches the ids the current user already liked and marks those slots; only then is the cache
 * marked loaded and the callback called. pickRandom draws from that cache and findTopSlot ranks it
 * by likes_via_follow_cop. likeSlot, followTopUser and isTopUserFollowed read or change the cached
 * slot objects in place. Only getInstance is synchronized, and reset discards all cached state.
 */
package com.dalnera.talismans.mediaslots;

import com.android.volley.VolleyError;
import com.dalnera.talismans.callbacks.ResponseCallback;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.ui.ghost_followers.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaSlotManager {
  private static final String TAG = MediaSlotManager.class.getSimpleName();

  public interface MediaSlotCallback {
    void onLoaded(List<MediaSlot> slots);

    void onError();
  }

  /**
   * Created lazily by getInstance; the synchronized method stops two threads from each creating
   * one.
   */
  private static MediaSlotManager instance;

  private boolean loaded;
  private List<MediaSlot> allSlots;
  /**
   * Holds references into allSlots. The same list object is returned to callers and is cleared on
   * each new draw.
   */
  private List<MediaSlot> pickedSlots;
  private Random random;
  /**
   * Cached result of findTopSlot, recomputed after each successful load and lazily in getTopSlot.
   */
  private MediaSlot topSlot;

  private MediaSlotManager() {
    reset();
  }

  public static synchronized MediaSlotManager getInstance() {
    if (instance == null) {
      instance = new MediaSlotManager();
    }
    return instance;
  }

  /**
   * Also replaces the Random. Setting loaded to false makes the next loadSlots fetch from the
   * network.
   */
  public void reset() {
    allSlots = new ArrayList<>();
    pickedSlots = new ArrayList<>();
    loaded = false;
    topSlot = null;

    random = new Random();
  }

  public void loadSlots(boolean force, final MediaSlotCallback callback) {
    // A cached list is returned synchronously without a request, and force skips the cache. On an
    // error, loaded goes false, so the next call fetches again even without force.
    if (loaded && !force) {
      callback.onLoaded(allSlots);
      return;
    }

    ApiClient.getMediaList(new VolleyCallback<List<MediaSlot>>() {
      @Override public void onSuccess(List<MediaSlot> slots) {
        // The list is not stored yet: it is kept only after the liked-id request also succeeds.
        setSlots(slots, callback);
      }

      @Override public void onError(VolleyError error) {
        loaded = false;
        callback.onError();
      }
    });
  }

  public List<MediaSlot> pickRandom(int count, boolean force) {
    // With nothing loaded, the current picked list, possibly empty, is returned unchanged. This
    // also ensures nextInt below never gets a size of zero.
    if (allSlots == null || allSlots.isEmpty()) return pickedSlots;
    // Without force, an earlier draw is reused, so repeated calls show the same picks until
    // forced.
    if (!force && !pickedSlots.isEmpty())
      return pickedSlots;

    pickedSlots.clear();
    // Draws with replacement, so a slot can repeat; for example, count 3 over 2 slots always
    // contains a duplicate. A count of zero or less leaves the list empty.
    for (int i = 0; i < count; i++) {
      int index = random.nextInt(allSlots.size());
      pickedSlots.add(allSlots.get(index));
    }

    return pickedSlots;
  }

  private void setSlots(final List<MediaSlot> slots, final MediaSlotCallback callback) {
    ApiClient.getMediaIds(AccountsManager.getInstance().getCurrentUserId(), new VolleyCallback<List<Long>>() {
      @Override public void onSuccess(List<Long> likedSlots) {
        // The cache is replaced only here, after both requests succeed. A failure leaves the
        // earlier allSlots in place but marked not loaded.
        allSlots = slots;

        for (MediaSlot slot : allSlots) {
          // The long id is boxed to Long for contains, so ids are matched by value.
          if (likedSlots.contains(slot.getId())) {
            slot.setLiked(true);
          }
        }

        loaded = true;
        // Recomputed because the new list may have different counts than the old one.
        topSlot = findTopSlot();
        callback.onLoaded(allSlots);
      }

      @Override public void onError(VolleyError error) {
        loaded = false;
        callback.onError();
      }
    });
  }

  public void likeSlot(final MediaSlot slot) {
    // Slots without an Instagram media id are skipped with no state change. Otherwise liked is set
    // first so it shows at once, and every failure path sets it back to false.
    if (slot.getIg_media_id() != null) {
      slot.setLiked(true);
      final ResponseCallback callback = new ResponseCallback() {
        @Override public void onResponse(StringResponse response) {
          // The app server is told only after the Instagram like succeeds. Its success adds one to
          // the local count, but topSlot is not recomputed here.
          ApiClient.saveMediaLiked(buildLikeJson(slot.getId()), new VolleyCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject response) {
              AppLog.verbose(TAG, "Media liked.");
              slot.setLikes_via_follow_cop(slot.getLikes_via_follow_cop() + 1);
            }

            @Override public void onError(VolleyError error) {
              AppLog.verbose(TAG, "Media like error.");
              slot.setLiked(false);
            }
          });
        }

        // A status callback from the Instagram client is treated as failure and undoes the like.
        @Override public void onStatus(int code) {
          slot.setLiked(false);
        }
      };

      InstagramHttpClient.getInstance().likeMedia(slot.getIg_media_id(), callback);
    }
  }

  /**
   * Reads the user fields from the current account. A JSONException is swallowed, and the object
   * is returned with whatever keys were set before it.
   */
  public JSONObject buildLikeJson(long slotId) {
    JSONObject json = new JSONObject();
    try {
      json.put("user_id", AccountsManager.getInstance().getCurrentAccount().getUserId());
      json.put("profile_pic_url", AccountsManager.getInstance().getCurrentAccount().getProfilePicUrl());
      json.put("user_name", AccountsManager.getInstance().getCurrentAccount().getUsername());
      json.put("media_id", slotId);
    } catch (JSONException e) {
    }
    return json;
  }

  public MediaSlot getTopSlot() {
    // An empty cache also gives null, and then the search runs again on every call.
    if (topSlot == null) {
      topSlot = findTopSlot();
    }
    return topSlot;
  }

  public void followTopUser() {
    // Marks the cached top slot as followed and records its owner in the current user list built
    // from the slot's fields.
    if (getTopSlot() == null) return;

    getTopSlot().setFollowing(true);
    MediaSlot slot = getTopSlot();
    User user = new User("", slot.getUser_id(), slot.getProfile_pic_url(), slot.getUser_name());
    UserListRegistry.getInstance().getCurrent().addFollowing(user);
  }

  public boolean isTopUserFollowed() {
    if (getTopSlot() == null) return false;
    // Counts as followed if the local flag is set or the current user list already knows the
    // owner's id.
    return getTopSlot().isFollowing() || UserListRegistry.getInstance().getCurrent().isFollowingId(getTopSlot().getUser_id());
  }

  private MediaSlot findTopSlot() {
    if (allSlots == null || allSlots.size() <= 0) return null;

    // The comparison is strict, so ties keep the earlier slot; for example, counts 4, 7, 7 pick
    // index 1.
    MediaSlot maxSlot = allSlots.get(0);
    for (int i = 1; i < allSlots.size(); i++) {
      if (maxSlot.getLikes_via_follow_cop() < allSlots.get(i).getLikes_via_follow_cop()) {
        maxSlot = allSlots.get(i);
      }
    }
    return maxSlot;
  }
}
