/*
 * Builds the address strings for the shoutout backend as stateless static methods. Eleven of them
 * add a fixed tagId query through withTagId, and those that take a user id append it as a further
 * user_id parameter. The remaining getters return fixed addresses or add user_id directly.
 */
package com.dalnera.talismans.globalshoutout;

public class ApiUrls {

    /**
     * Starts the query with '?', so the base address passed in must not carry a query of its own.
     * Callers that need more parameters add them afterwards with '&'.
     */
    private static String withTagId(String baseUrl) {
        return baseUrl + "?tagId=YOUR_TAG_ID";
    }

    public static String getSubscribedUsersUrl() {
        return withTagId("https://www.shoutout-backend.example/SubscribedUsers");
    }

    public static String getBookSlotUrl() {
        return withTagId("https://www.shoutout-backend.example/BookSlot");
    }

    public static String getCheckAvailabilityUrl() {
        return withTagId("https://www.shoutout-backend.example/CheckAvailability");
    }

    public static String getTumblrUrl() {
        return "https://shoutout-blog.example/";
    }

    public static String getMegaAccountUrl() {
        return "https://www.shoutout-backend.example/megaaccount";
    }

    /**
     * Here user_id is the only parameter, so it opens the query with '?'. The long is turned into
     * text by string concatenation, so user 42 ends the address with '?user_id=42'.
     */
    public static String getLiveFeedUrl(long userId) {
        return "https://www.shoutout-backend.example/livefeed?user_id=" + userId;
    }

    public static String getMegaFollowedUrl() {
        return "https://www.shoutout-backend.example/megafollowed";
    }

    public static String getMegaPurchasedUrl() {
        return "https://www.shoutout-backend.example/megapurchased";
    }

    public static String getUpdateCoinsUrl() {
        return "https://www.shoutout-backend.example/updateCoins";
    }

    public static String getConfigUrl() {
        return "https://www.shoutout-backend.example/";
    }

    /**
     * Returns the empty string rather than null.
     */
    public static String getEmptyUrl() {
        return "";
    }

    public static String getOrderStatusUrl(long userId) {
        return "https://www.shoutout-backend.example/orderstatus?user_id=" + userId;
    }

    public static String getSubscribedMediaUrl() {
        return withTagId("https://www.shoutout-backend.example/SubscribedMedia");
    }

    public static String getBookMediaSlotUrl() {
        return withTagId("https://www.shoutout-backend.example/BookMediaSlot");
    }

    public static String getSaveMediaLikedByUserDetailsUrl() {
        return withTagId("https://www.shoutout-backend.example/SaveMediaLikedByUserDetails");
    }

    /**
     * withTagId runs first, so the query already begins with the tagId parameter and user_id must
     * be joined with '&'. For user 42 the address ends in '&user_id=42'.
     */
    public static String getMediaLikedByUserUrl(long userId) {
        return withTagId("https://www.shoutout-backend.example/GetMediaLikedByUser") + "&user_id=" + userId;
    }

    public static String getUpdateViewCountUrl() {
        return withTagId("https://www.shoutout-backend.example/UpdateViewCount");
    }

    public static String getUpdateFollowCountUrl() {
        return withTagId("https://www.shoutout-backend.example/UpdateFollowCount");
    }

    public static String getUserMediaLikesStatsUrl(long userId) {
        // Same pattern as getMediaLikedByUserUrl: tagId comes first, then '&user_id=' and the id.
        return withTagId("https://www.shoutout-backend.example/UserMediaLikesStats") + "&user_id=" + userId;
    }

    public static String getRegisterDeviceUrl() {
        return withTagId("https://www.shoutout-backend.example/RegisterDevice");
    }
}
