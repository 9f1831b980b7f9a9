package com.mivilor.noveljuntion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * App-wide values shared between screens, and a plain message dialog.
 */
public class GlobalVar {
    // 1 = signed in, 0 = signed out (SessionManager.checkLogin)
    public static int mLoginCheck = 0;
    public static int mLoginRedirect = 0;
    public static boolean mNetwork_State_Check = false;
    public static String mUserName = "";
    public static String mUserEmail = "";

    // configmanager key of the reader's mode: 1 scroll, 2 swipe
    public static final String CONFIG_KEY_NAVIGATION_MODE = "NAVIGATION_MODE";
    // stamped into every librarybooks / subscribedbooks row
    public static final String DB_VERSION = "1";

    public static String GetPlanID = "";
    public static String SUB_BOOK_ID = "";

    // online novels
    public static OnlineBooks mOnlineBooks;
    public static int mOnlineID;
    public static int mOnlineIssueID;
    public static int mOnlineIssueNo;
    public static String mOnlineTitle = "";
    public static String mOnlineAuthor = "";
    public static String mOnlineSubTitle = "";
    public static String ICaption = "";
    public static String PCaption = "";
    public static String NCaption = "";

    // rounded covers: corner radius and margin in pixels
    public static int sCorner = 12;
    public static int sMargin = 0;

    public static void showMessage(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
