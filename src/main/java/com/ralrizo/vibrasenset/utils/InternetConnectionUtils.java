/*
 * Answers whether the device currently has a connected network, asked through the application's
 * connectivity service.
 */
package com.ralrizo.vibrasenset.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrizo.vibrasenset.application.VibrasenseTApp;

/**
 * Tells whether the device has a connected network.
 */
public class InternetConnectionUtils {

    public static boolean checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) VibrasenseTApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both become null here, so the method returns
        // false instead of failing.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
