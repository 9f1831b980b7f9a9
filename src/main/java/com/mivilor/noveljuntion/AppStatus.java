/*
 * Reports whether the device has a connected active network. It uses one shared instance, and each
 * getInstance call swaps its context for the application context before isOnline reads the
 * connectivity service.
 */
package com.mivilor.noveljuntion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * Network availability check
 * */
public class AppStatus {

    private static AppStatus instance = new AppStatus();
    private Context context;

    public static AppStatus getInstance(Context ctx) {
        instance.context = ctx.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give false rather than an
        // exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
