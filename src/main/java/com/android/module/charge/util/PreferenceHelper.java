/*
 * Saves and reads single values in named private SharedPreferences files. Reads hand back the
 * stored object unchanged, or the caller's default when the key is missing. Writes handle String,
 * Integer, Boolean and Float, and apply asynchronously.
 */
package com.android.module.charge.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;

public class PreferenceHelper {
    /**
     * Created once in the static block below; getGson hands out this shared instance.
     */
    private static Gson gson;
    public static Gson getGson() {
        return gson;
    }

    static {
        gson = new Gson();
    }

    public static void saveValue(Context context, String preFName, String key, Object value) {
        putValue(getPrefs(context, preFName), key, value);
    }

    public static Object getValue(Context context, String preFName, String key, Object defValue) {
        SharedPreferences prefs = getPrefs(context, preFName);
        // getAll returns a map of every entry, and containsKey tells a missing key apart from a
        // stored value. The default applies only when nothing is stored.
        Map<String, ?> sacs = prefs.getAll();

        if (sacs.containsKey(key)) {
            return sacs.get(key);
        }
        return defValue;
    }

    private static SharedPreferences getPrefs(Context context, String preFName) {
        return context.getSharedPreferences(preFName, Context.MODE_PRIVATE);
    }

    private static void putValue(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Any other type, or null, matches no branch, so apply commits an empty edit and nothing
        // is saved.
        if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value));
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value));
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value));
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        editor.apply();
    }
}
