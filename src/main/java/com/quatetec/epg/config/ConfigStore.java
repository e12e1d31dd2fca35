package com.quatetec.epg.config;

import android.content.Context;

import com.quatetec.epg.util.AppContext;

public class ConfigStore {
    private static PrefStore prefStore;

    public static String getValue(String key, String defaultVal) {
        Context ctx = AppContext.getContext();
        if (prefStore == null) {
            prefStore = new PrefStore(ctx, "api.prefs", Context.MODE_PRIVATE);
        }
        return prefStore == null
                ? defaultVal
                : prefStore.getString(key, defaultVal);
    }
}
