/*
 * Shares one instance that reports whether the active network is up, using a context stored by
 * getInstance. isNetworkAvailable must therefore run after getInstance.
 */
package com.calvitia.andoind.scan_n_track.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {
    private static ConnectivityChecker instance = new ConnectivityChecker();
    static Context appContext;
    ConnectivityManager connectivityManager;
    boolean connected = false;

    public static ConnectivityChecker getInstance(Context context) {
        // Each call overwrites the shared static context with the application context, which
        // outlives any single activity.
        appContext = context.getApplicationContext();
        return instance;
    }

    public boolean isNetworkAvailable() {
        try {
            connectivityManager = (ConnectivityManager)
                    appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and it is both available and connected. A
            // null NetworkInfo means there is no active network.
            connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
            return connected;

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());

        }
        return connected;
    }
}
