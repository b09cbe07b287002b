/*
 * Static helpers that report analytics through Fabric Answers and errors through Crashlytics. Most
 * build a CustomEvent named by the caller or by an enum constant and attach "from", "count",
 * "screen", "type" or "rooted" attributes. logPurchase instead sends a PurchaseEvent priced in USD
 * from a fixed table. No state is kept between calls.
 */
package com.dalnera.talismans.analytics;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.dalnera.talismans.util.AppUtils;

import java.math.BigDecimal;
import java.util.Currency;

public class EventLogger {

    public static void logFollowed(String what) {
        Answers.getInstance().logCustom(new CustomEvent("Followed").putCustomAttribute("from", what));
    }

    public static void logUnfollowed(String what) {
        Answers.getInstance().logCustom(new CustomEvent("Unfollowed").putCustomAttribute("from", what));
    }

    public static void logCustomEvent(String event, String what) {
        Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute("from", what));
    }

    public static void logCountEvent(String event, int count) {
        Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute("count", count));
    }

    public static void logCountEventFrom(String event, int count, String from) {
        Answers.getInstance().logCustom(new CustomEvent(event)
                .putCustomAttribute("count", count)
                .putCustomAttribute("from", from));
    }

    public static void logNamedEvent(String eventName) {
        Answers.getInstance().logCustom(new CustomEvent(eventName));
    }

    /**
     * The rooted attribute is the string form of AppUtils.isDeviceRooted(), added after the
     * caller's own attribute.
     */
    public static void logEventWithRootStatus(String eventName, String attrName, String attrValue) {
        Answers.getInstance().logCustom(new CustomEvent(eventName)
                .putCustomAttribute(attrName, attrValue)
                .putCustomAttribute("rooted", "" + AppUtils.isDeviceRooted()));
    }

    /**
     * The event name is "SCREEN_OPEN", because the enum does not override toString.
     */
    public static void logScreenOpen(Screen screen) {
        Answers.getInstance().logCustom(new CustomEvent(EventType.SCREEN_OPEN.toString())
                .putCustomAttribute("screen", screen.toString()));
    }

    public static void logEventType(EventType type) {
        Answers.getInstance().logCustom(new CustomEvent(type.toString()));
    }

    public static void logPurchase(String productId) {
        // A null productId logs nothing.
        if (productId != null) {
            double price = 0.0;
            // Unknown product ids keep a price of 0.0. The default label sits before the last
            // case, but a switch jumps by label, so "mg_buy_50000" still gets 90.0.
            switch (productId) {
                case "mg_buy_100":
                    price = 0.5;
                    break;
                case "mg_buy_500":
                    price = 1.5;
                    break;
                case "mg_buy_1000":
                    price = 2.5;
                    break;
                case "mg_buy_5000":
                    price = 10.0;
                    break;
                case "mg_buy_10000":
                    price = 20.0;
                    break;
                default:
                    break;
                case "mg_buy_50000":
                    price = 90.0;
                    break;
            }

            // Any exception from building or sending the purchase event is swallowed, so the
            // caller never sees it.
            try {
                Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putItemPrice(new BigDecimal(price))
                        .putCurrency(Currency.getInstance("USD"))
                        .putItemId(productId)
                        .putItemName(productId)
                        .putSuccess(true));
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    public static void logNotificationShown(String type) {
        Answers.getInstance().logCustom(new CustomEvent("Notification Shown")
                .putCustomAttribute("type", type));
    }

    /**
     * The message and the original throwable are wrapped in a new Exception, so Crashlytics
     * records the message with e as its cause.
     */
    public static void logError(String message, Throwable e) {
        Crashlytics.logException(new Exception(message, e));
    }

    public enum Screen {
        MEGA_FOLLOWER,
    }

    /**
     * Event names are the constant names as written, so renaming a constant such as
     * Mg_FOLLOW_API_ERROR changes the name sent to Answers.
     */
    public enum EventType {
        SCREEN_OPEN,
        MG_SKIPPED, MG_LIVE_FEED_END, MG_ORDER_PLACED,
        Mg_FOLLOW_API_ERROR, MG_ACCOUNT_API_ERROR,
        MEDIA_LIKED,
        IS_PRIVATE
    }
}
