/*
 * Keeps the user's pending slot choice in app preferences (the picked media as Gson JSON and the
 * number of days). It combines that choice with the current account to build the purchase body.
 * setSlotMedia and setSlotDays must run before buildPurchaseJson or getLikesKey, or the defaults
 * are used.
 */
package com.dalnera.talismans.mediaslots;

import com.google.gson.Gson;
import com.dalnera.talismans.client.pojo.Item;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.util.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaSlotStore {
  public static JSONObject buildPurchaseJson(String orderId) {
    JSONObject data = new JSONObject();

    try {
      data.put("user_id", AccountsManager.getInstance().getCurrentAccount().getUserId());
      // Each getSlotMedia call re-reads and re-parses preferences. With nothing stored, the "{}"
      // default parses to an Item with no fields filled in.
      data.put("media_url", getSlotMedia().getImageUrl());
      data.put("total_likes", getSlotMedia().getLike_count());
      data.put("user_name", AccountsManager.getInstance().getCurrentAccount().getUsername());
      data.put("profile_pic_url", AccountsManager.getInstance().getCurrentAccount().getProfilePicUrl());
      // A JSONException is swallowed, and the object is returned with the keys set before it.
      data.put("purchase_id", orderId);
      data.put("slot_time", getSlotDays());
      data.put("ig_media_id", getSlotMedia().getId());
    } catch (JSONException e) {
    }

    return data;
  }

  public static void setSlotDays(int days) {
    AppPreferences.getInstance().putInt("media_slot_days", days);
  }

  public static void setSlotMedia(Item media) {
    String mediaInfo = new Gson().toJson(media);
    AppPreferences.getInstance().putString("media_slot_media", mediaInfo);
  }

  private static int getSlotDays() {
    // Defaults to one day when nothing has been stored.
    return AppPreferences.getInstance().getInt("media_slot_days", 1);
  }

  private static Item getSlotMedia() {
    String mediaInfo = AppPreferences.getInstance().getString("media_slot_media", "{}");
    return new Gson().fromJson(mediaInfo, Item.class);
  }

  public static String getLikesKey() {
    // Only 7 and 3 get their own keys; any other value, including the default 1 or a stored 5,
    // maps to "likes_1".
    return getSlotDays() == 7 ? "likes_7" : getSlotDays() == 3 ? "likes_3" : "likes_1";
  }
}
