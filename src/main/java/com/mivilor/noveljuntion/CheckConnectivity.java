/*
 * Shows a long toast for each connectivity broadcast: Internet Connection Lost when
 * EXTRA_NO_CONNECTIVITY is true, otherwise Internet Connected; a missing extra counts as
 * connected.
 */
package com.mivilor.noveljuntion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

public class CheckConnectivity extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean state = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (state) {
            Toast.makeText(context, "Internet Connection Lost", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Internet Connected", Toast.LENGTH_LONG).show();
        }
    }
}
