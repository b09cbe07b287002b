/*
 * Checks connectivity through the system ConnectivityManager from the application context.
 * isOnline is true only when an active network exists.
 */
package com.dalnera.talismans.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnera.talismans.App;

public class Network {

    public static NetworkInfo getActiveNetworkInfo() {
        // Returns null when no network is active.
        ConnectivityManager connectivity = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }

    public static boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // A network that is still connecting counts as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
