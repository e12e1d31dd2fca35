/*
 * Reads string values from one named SharedPreferences file, falling back to the caller's default
 * when a key is absent.
 */
package com.quatetec.epg.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }
}
