/*
 * Reports, from the ConnectivityManager's active network, whether the device is connected and
 * whether that connection is Wi-Fi; with no active network both answers are false.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    public boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This needs the ACCESS_NETWORK_STATE permission and returns null when no network is
        // active.
        return manager.getActiveNetworkInfo();
    }
}
