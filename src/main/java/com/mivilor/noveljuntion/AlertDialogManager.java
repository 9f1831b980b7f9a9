package com.mivilor.noveljuntion;

import android.app.AlertDialog;
import android.content.Context;

/*
 * Simple message dialog with an OK button
 * */
public class AlertDialogManager {

    /*
     * status: true = success icon, false = failure icon, null = no icon
     * */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null);
        if (status != null)
            builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        builder.show();
    }
}
