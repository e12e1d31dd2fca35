package com.quatetec.epg.util;

import com.quatetec.epg.config.ConfigStore;

public class ApiUrl {
    // The sign service's encrypt address.
    public static String getPrimaryUrl() {
        // Gives the empty string when no "primary" setting exists.
        return ConfigStore.getValue("primary", "");
    }

    // The sign service's decrypt address.
    public static String getSecondaryUrl() {
        return ConfigStore.getValue("secondary", "");
    }
}
