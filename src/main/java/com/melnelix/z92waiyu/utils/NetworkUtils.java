/*
 * Static connectivity checks through ConnectivityManager; each returns false instead of failing
 * when the context or the service is missing.
 */
package com.melnelix.z92waiyu.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @desc 网络状态判断
 */

@SuppressLint("WrongConstant")
public class NetworkUtils {
    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. A null or finishing
     * activity counts as offline, and an empty array falls through to false.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos.length > 0) {
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks only at the Wi-Fi network type, so a device connected only through mobile data gets
     * false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo wifiInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }
}
