package com.selrarex.screenrecorder.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over the "pref_settings" file. The first Context passed to getInstance is
 * kept; later contexts are ignored.
 */
public class PrefsManager {
    private static PrefsManager instance;
    private Context context;

    private PrefsManager(Context context) {
        this.context = context;
    }

    public static PrefsManager getInstance(Context context) {
        if (instance == null)
            instance = new PrefsManager(context);
        return instance;
    }

    /**
     * Each write gets a new editor and uses apply(). Reads see the new value in memory at once,
     * while the disk write happens later.
     */
    private SharedPreferences.Editor edit2() {
        return context.getSharedPreferences("pref_settings", Context.MODE_PRIVATE).edit();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
    }

    public void putLong2(String key, long value) {
        PrefsManager.getInstance(context).edit2().putLong(key, value).apply();
    }

    public void putString2(String key, String value) {
        PrefsManager.getInstance(context).edit2().putString(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        PrefsManager.getInstance(context).edit2().putBoolean(key, value).apply();
    }

    /**
     * Missing keys read as 0, "" or false. getBooleanDefaultTrue is the only getter that defaults
     * to true.
     */
    public long getLong2(String key) {
        return PrefsManager.getInstance(context).getPrefs().getLong(key, 0);
    }

    public String getString2(String key) {
        return PrefsManager.getInstance(context).getPrefs().getString(key, "");
    }

    public boolean getBoolean2(String key) {
        return PrefsManager.getInstance(context).getPrefs().getBoolean(key, false);
    }
    public boolean getBooleanDefaultTrue(String key) {
        return PrefsManager.getInstance(context).getPrefs().getBoolean(key, true);
    }

    public int getInt2(String key) {
        return PrefsManager.getInstance(context).getPrefs().getInt(key, 0);
    }

    public void putInt2(String key, int value) {
        PrefsManager.getInstance(context).edit2().putInt(key, value).apply();
    }

}
