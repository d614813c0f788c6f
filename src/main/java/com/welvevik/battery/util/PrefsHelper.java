/*
 * Reads and writes settings in one private preferences file, which is opened from the first
 * non-null context and then shared. put stores one value of a supported type. Most writes are
 * applied asynchronously, but every tenth goes through a blocking commit. The getters store the
 * default when a key is missing, so later reads find it.
 */
package com.welvevik.battery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class PrefsHelper {
	private static int commitCounter = 0;
	/**
	 * Cached after the first successful lookup, so contexts passed in later are ignored.
	 */
	private static SharedPreferences prefs = null;

	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null && context != null) {
			prefs = context.getSharedPreferences("battery", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	private static void applyOrCommit(SharedPreferences.Editor editor, boolean forceCommit) {
		if (editor != null) {
			if (forceCommit) {
				editor.commit();
				commitCounter = 0;
			} else if (commitCounter++ >= 9) {
				editor.commit();
				commitCounter = 0;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				editor.apply();
			} else {
				editor.commit();
				commitCounter = 0;
			}
		}
	}

	public static <T> void put(Context context, String objKey, T objVal) {
		try {
			SharedPreferences prefs = getPrefs(context);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				// A value of any other type is dropped with no error, but the empty edit is still
				// applied.
				if (objVal instanceof String) {
					editor.putString(objKey, (String) objVal);
				} else if (objVal instanceof Integer) {
					editor.putInt(objKey, (Integer) objVal);
				} else if (objVal instanceof Boolean) {
					editor.putBoolean(objKey, (Boolean) objVal);
				} else if (objVal instanceof Long) {
					editor.putLong(objKey, (Long) objVal);
				} else if (objVal instanceof Float) {
					editor.putFloat(objKey, (Float) objVal);
				}
				applyOrCommit(editor, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getInt(Context context, String objKey, int defValue) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			if (prefs.contains(objKey)) {
				return prefs.getInt(objKey, defValue);
			} else {
				// When the key is missing, the default is written synchronously so it is present
				// from now on.
				prefs.edit().putInt(objKey, defValue).commit();
			}
		}
		return defValue;
	}

	public static boolean getBoolean(Context context, String objKey, boolean defValue) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			if (prefs.contains(objKey)) {
				return prefs.getBoolean(objKey, defValue);
			} else {
				prefs.edit().putBoolean(objKey, defValue).commit();
			}
		}
		return defValue;
	}
}
