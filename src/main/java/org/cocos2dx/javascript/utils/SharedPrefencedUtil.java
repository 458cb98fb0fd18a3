/*
 * Reads and writes plain string and boolean values in the preferences file that ObjectPrefs uses,
 * sharing its static handle.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.serial.ObjectPrefs;

/**
 * Plain values in the same "SharedPrefencedUtils" file, through ObjectPrefs' prefs handle.
 */
public class SharedPrefencedUtil extends ObjectPrefs {

    /**
     * Opens the file only while the shared handle is null; once the handle is set, by this class
     * or by ObjectPrefs, the contexts passed later are ignored.
     */
    private static SharedPreferences prefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("SharedPrefencedUtils", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(Context context, String key) {
        // A missing key yields an empty string rather than null.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit writes before returning, so the value can be read at once.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
