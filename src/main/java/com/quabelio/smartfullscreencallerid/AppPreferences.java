package com.quabelio.smartfullscreencallerid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over the private "app_prefs" file. The context from the first
 * caller is the one kept.
 */
public class AppPreferences {
    private static AppPreferences instance;
    private SharedPreferences prefs;

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The argument is stored as-is under pref_app_rate. commit writes synchronously.
     */
    public void setAppRated(boolean withNeverOption) {
        SharedPreferences.Editor prefEdit = this.prefs.edit();
        prefEdit.putBoolean("pref_app_rate", withNeverOption);
        prefEdit.commit();
    }
}
