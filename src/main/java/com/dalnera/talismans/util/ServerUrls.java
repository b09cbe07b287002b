/*
 * Rewrites a URL by reading the talismans.server property on every call, so a property changed
 * between calls takes effect at once.
 */
package com.dalnera.talismans.util;

/**
 * Points the app's given hosts at another server: when the system property talismans.server is
 * set (e.g. "http://127.0.0.1:8080"), the leading scheme and host of the three hosts below are
 * replaced by it. Unset, every URL stays as given.
 */
public class ServerUrls {

    private static final String[] HOSTS = {
            "https://i.dalnera.com", "https://api.dalnera.com", "https://www.shoutout-backend.example"
    };

    public static String rewrite(String url) {
        String server = System.getProperty("talismans.server");
        if (url == null || server == null || server.isEmpty()) {
            return url;
        }
        for (String host : HOSTS) {
            // Requiring the slash after the host keeps a longer host name with the same prefix
            // untouched; a bare host with no path is also left as is.
            if (url.startsWith(host + "/")) {
                // Only scheme and host are swapped, e.g. a given host plus "/v1/x?y=1" becomes the
                // server plus "/v1/x?y=1".
                return server + url.substring(host.length());
            }
        }
        return url;
    }
}
