/*
 * Builds media likes and comments request URLs. Each appends the given user's stored access token
 * as a query parameter, and a missing token is appended as the text "null".
 */
package com.dalnera.talismans.util;

public class InstagramUrls {
    public static String likesUrl(String mediaId, long userId) {
        return "https://api.dalnera.com/v1/media/" + mediaId + "/likes?access_token=" + AppPreferences.getInstance().getAccessToken(userId);
    }

    public static String commentsUrl(String mediaId, long userId) {
        return "https://api.dalnera.com/v1/media/" + mediaId + "/comments?access_token=" + AppPreferences.getInstance().getAccessToken(userId);
    }
}
