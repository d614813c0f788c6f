package com.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ads SDK's storage (not served by any registry). init names the
 * SharedPreferences file that Prefs keeps its values in: folder + suffix of the given context,
 * "android.cache" for AdsSdk.
 */
public class StorageUtil {
    private static SharedPreferences preferences;

    public static void init(Context context, String folder, String suffix) {
        preferences = context.getSharedPreferences(folder + suffix, Context.MODE_PRIVATE);
    }

    static SharedPreferences getPreferences() {
        return preferences;
    }

    /** The SDK's storage modes all map to the one preferences file here. */
    public static void setMode(int mode) {
        Logger.log("storage mode " + mode);
    }

    public static void setActivity(Activity activity) {
        Logger.log("storage activity " + activity.getLocalClassName());
    }

    /** Writes pending values to disk. */
    public static void flush() {
        if (preferences != null) {
            preferences.edit().commit();
        }
    }
}
