/*
 * Keeps a process-wide session holding the signed-in account and a target user, and turns request
 * failures into messages the screens show. getInstance creates the single instance on first call,
 * and reset clears both values. Callers such as PurchaseCoinsActivity read the account and the
 * target user, so both must be set before a purchase is completed.
 */
package com.dalnera.talismans.megafollowers;

import com.android.volley.VolleyError;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.model.MyAccount;

public class MegaFollowersSession {
    private MyAccount account;
    private MGUser targetUser;
    private static MegaFollowersSession instance = null;

    /**
     * The constructor is public, so an object made directly is separate from the one getInstance
     * returns.
     */
    public MegaFollowersSession() {
        reset();
    }

    public static MegaFollowersSession getInstance() {
        if (instance == null) {
            instance = new MegaFollowersSession();
        }
        return instance;
    }

    public void reset() {
        account = null;
        targetUser = null;
    }

    public MyAccount getAccount() {
        return account;
    }

    public void setAccount(MyAccount account) {
        this.account = account;
    }

    public MGUser getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(MGUser targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * A null error or one without a network response gives the generic text; an HTTP 403 response
     * gives the blocked message, and any other status also gives the generic text.
     */
    public String networkErrorMessage(VolleyError error) {
        String message;
        if (error != null && error.networkResponse != null) {
            if (error.networkResponse.statusCode == 403) {
                message = App.appContext.getString(R.string.iap_invalid_blocked_message);
            } else {
                message = App.appContext.getString(R.string.generic_error_text);
            }
        } else {
            message = App.appContext.getString(R.string.generic_error_text);
        }
        return message;
    }

    /**
     * Purchase failures add one case: HTTP 403 gives the order-in-progress text and 401 gives the
     * too-few-coins text, both fixed English strings; other statuses and missing responses fall
     * back to the generic string resource.
     */
    public String purchaseErrorMessage(VolleyError error) {
        String message;
        if (error != null && error.networkResponse != null) {
            if (error.networkResponse.statusCode == 403) {
                message = "Your one order is already in progress. Try again when that is over.";
            } else if (error.networkResponse.statusCode == 401) {
                message = "You have insufficient coins to make this purchase. Buy more coins or follow others to gain more coins.";
            } else {
                message = App.appContext.getString(R.string.generic_error_text);
            }
        } else {
            message = App.appContext.getString(R.string.generic_error_text);
        }
        return message;
    }
}
