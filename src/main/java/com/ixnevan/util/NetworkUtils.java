/*
 * Asks ConnectivityManager for the active network and reports whether it is connected.
 */
package com.ixnevan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 網路狀態檢查。
 */
public class NetworkUtils {

    /** 目前是否有可用的網路連線 */
    public static boolean isNetworkOpen(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
