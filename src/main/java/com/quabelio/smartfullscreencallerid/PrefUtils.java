/*
 * Static helpers that read and write the default SharedPreferences of the given context, and each
 * write is committed synchronously. Missing keys read as "" for strings, false for booleans and 1
 * for ints.
 */
package com.quabelio.smartfullscreencallerid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
    public static String themePositionKey = "THEME_POSITION";

    public static String getStringPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static boolean getBoolPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static int getIntPref(String key, Context context) {
        // A missing int reads as 1, not 0, so reading a key that was never saved gives 1.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 1);
    }

    public static void putStringPref(String key, String value, Context context) {
        SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEdit.putString(key, value);
        // commit writes to disk on the calling thread and blocks until the write finishes.
        prefEdit.commit();
    }

    public static void putBoolPref(String key, Boolean value, Context context) {
        SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // booleanValue() throws NullPointerException when value is null.
        prefEdit.putBoolean(key, value.booleanValue());
        prefEdit.commit();
    }

    public static void putIntPref(String key, int value, Context context) {
        SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEdit.putInt(key, value);
        prefEdit.commit();
    }

    /**
     * Has the same effect as putIntPref.
     */
    public static void saveIntPref(String key, int value, Context context) {
        SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEdit.putInt(key, value);
        prefEdit.commit();
    }
}
