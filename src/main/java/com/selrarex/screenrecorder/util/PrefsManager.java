/*
 * Singleton wrapper over the private "pref_settings" SharedPreferences file, with typed getters
 * and putters.
 */
package com.selrarex.screenrecorder.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private static PrefsManager instance;
    private Context context;

    private PrefsManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the life of the process; contexts passed by later
     * callers are ignored.
     */
    public static PrefsManager getInstance(Context context) {
        if (instance == null)
            instance = new PrefsManager(context);
        return instance;
    }

    /**
     * Each put opens a fresh editor and applies it, so every key is saved asynchronously on its
     * own.
     */
    private SharedPreferences.Editor edit() {
        return context.getSharedPreferences("pref_settings", Context.MODE_PRIVATE).edit();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
    }

    public void putLong(String key, long value) {
        edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as 0 here, "" for strings and false for getBoolean.
     * getBooleanDefaultTrue is the only getter that defaults to true.
     */
    public long getLong(String key) {
        return getPrefs().getLong(key, 0);
    }

    public String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }
    public boolean getBooleanDefaultTrue(String key) {
        return getPrefs().getBoolean(key, true);
    }

    public int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        edit().putInt(key, value).apply();
    }

}
