package com.android.common;

/**
 * Stand-in for the ads SDK's preferences (not served by any registry): keeps its values, such as
 * FIRST_OPEN and the cached config "cf" (JSON text), in the file that StorageUtil.init opened.
 */
public class Prefs {
    private static final Prefs instance = new Prefs();

    public static Prefs getInstance() {
        return instance;
    }

    public long getLong(String key, long defValue) {
        return StorageUtil.getPreferences().getLong(key, defValue);
    }

    /**
     * The two flags choose among the SDK's own storage variants; this stand-in has one plain
     * store. An absent key gives "".
     */
    public String getString(String key, boolean flag1, boolean flag2) {
        return StorageUtil.getPreferences().getString(key, "");
    }

    public void put(String key, Object value) {
        if (value instanceof Long) {
            StorageUtil.getPreferences().edit().putLong(key, (Long) value).apply();
        } else {
            StorageUtil.getPreferences().edit().putString(key, String.valueOf(value)).apply();
        }
    }
}
