package com.android.common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ads SDK's logger (not served by any registry): writes to the Android log while
 * enabled.
 */
public class Logger {
    private static boolean enabled;

    public static void init(Context context, boolean debug) {
        enabled = debug;
    }

    public static void log(String message) {
        if (enabled) {
            Log.d("AdsSdk", message);
        }
    }
}
