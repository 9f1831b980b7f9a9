package com.mivilor.noveljuntion;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/*
 * Keeps the signed in user in SharedPreferences
 * */
public class SessionManager {

    private static final String PREF_NAME = "NovelJunctionSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /*
     * Save the user after a good login
     * */
    public void createLoginSession(String email, String userId) {
        pref.edit().putBoolean(IS_LOGIN, true)
                .putString("email", email)
                .putString("userid", userId)
                .commit();
    }

    /*
     * 1 = signed in, 0 = not
     * */
    public int checkLogin() {
        return pref.getBoolean(IS_LOGIN, false) ? 1 : 0;
    }

    /*
     * "userid" and "email" of the user, null when signed out
     * */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put("userid", pref.getString("userid", null));
        user.put("email", pref.getString("email", null));
        return user;
    }
}
