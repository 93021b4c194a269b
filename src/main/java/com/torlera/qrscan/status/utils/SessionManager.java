package com.torlera.qrscan.status.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean settings kept in the app's shared preferences: the "never" choice of the rate prompt and
 * the switches of the settings screen.
 */
public class SessionManager {
    private static final String PREF_NAME = "QRScanSession";
    private static final String KEY_NEVER = "never";

    public SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setNeverStatus(boolean status, Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_NEVER, status).commit();
    }

    public boolean getNeverStatus() {
        return pref.getBoolean(KEY_NEVER, false);
    }

    public boolean GetKEY(String key) {
        return pref.getBoolean(key, false);
    }

    public void UpdateKey(String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }
}
