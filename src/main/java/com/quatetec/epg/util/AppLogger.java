/*
 * Writes debug-level android.util.Log lines under tag EpgAdmin only while the process-wide switch
 * set by setDebug is on.
 */
package com.quatetec.epg.util;

import android.content.Context;
import android.util.Log;

public class AppLogger {
    private static final String TAG = "EpgAdmin";
    private static boolean debug = false;

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void setDebug(Context context, boolean enable) {
        debug = enable;
    }
}
