package com.dalnera.talismans.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnera.talismans.App;

public class Network {

    public static NetworkInfo getActiveNetworkInfo() {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. Returns null when no
        // network is active.
        ConnectivityManager connectivity = (ConnectivityManager) App.appContext.getSystemService("connectivity");
        return connectivity.getActiveNetworkInfo();
    }

    /**
     * A network that is still connecting counts as online.
     */
    public static boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
