/*
 * Converts shoutout durations in days to purchase product keys and back, and builds the JSON body
 * describing a purchase by the current account.
 */
package com.dalnera.talismans.globalshoutout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.model.MyAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoutoutUtils {

    /**
     * Only 1 and 3 have their own keys; any other count, such as 0 or 5, maps to shoutout_7.
     */
    public static String getShoutoutKey(int shoutoutDays) {
        String productName;
        switch (shoutoutDays) {
            case 1:
                productName = "shoutout_1";
                break;
            case 3:
                productName = "shoutout_3";
                break;
            default:
                productName = "shoutout_7";
                break;
        }

        return productName;
    }

    /**
     * Reverses getShoutoutKey for its three keys. Any unknown key gives 1 day, so a round trip
     * through both methods returns the original key only for those three.
     */
    public static int getShoutoutDays(@NonNull String shoutoutKey) {
        int days;
        switch (shoutoutKey) {
            case "shoutout_3":
                days = 3;
                break;
            case "shoutout_7":
                days = 7;
                break;
            case "shoutout_1":
            default:
                days = 1;
                break;
        }
        return days;
    }

    /**
     * purchase_time holds the number of days, not a time, and user_id is written as the current
     * account's id.
     */
    @Nullable
    public static JSONObject buildPurchaseJson(int shoutoutDays, String purchaseOrderId) {
        JSONObject json = null;

        try {
            json = new JSONObject();

            MyAccount myAccount = AccountsManager.getInstance().getCurrentAccount();
            String pictureUrl = myAccount.getProfilePicUrl();
            String username = myAccount.getUsername();
            String fullname = myAccount.getFullname();
            Long userId = AccountsManager.getInstance().getCurrentUserId();

            // A null order id is sent as an empty string, so the purchase_id field is present in
            // the body.
            if(purchaseOrderId == null) {
                purchaseOrderId = "";
            }

            json.put("full_name", fullname);
            json.put("user_name", username);
            json.put("profile_pic_url", pictureUrl);
            json.put("user_id", userId);
            json.put("purchase_time", shoutoutDays);
            json.put("purchase_id", purchaseOrderId);
        } catch (JSONException e) {
            // Dropping the partly filled object means callers get either a complete body or null.
            json = null;
        }

        return json;
    }
}
