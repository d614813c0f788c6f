/*
 * Opens an app's store page from either a package name or a URL. A store web link is cut down to
 * its package name, and any other http URL is opened as it is. A package name opens through the
 * market scheme in the store app when that app's enabled setting is the default. Otherwise it
 * opens through the store web link.
 */
package com.welvevik.battery.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class StoreLauncher {

	public static void openStore(Context context, String base_url) {
		Intent intent = null;
		String url = "https://play.google.com/store/apps/details?id=";
		// For example, the store link followed by id x becomes just x and falls through, while a
		// link to another site still starts with http and opens directly.
		if (base_url.startsWith("http")) {
			base_url = base_url.replace(url, "");
			if (base_url.startsWith("http")) {
				intent = new Intent(Intent.ACTION_VIEW);
				startIntent(context, base_url, intent);
				return;
			}
		}

		intent = new Intent(Intent.ACTION_VIEW);

		try {
			int state = context.getPackageManager().getApplicationEnabledSetting("com.android.vending");
			// Only the default enabled state picks the store app. Explicitly enabled or disabled
			// states, or a failed lookup, keep the web link.
			switch (state) {
				case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
					url = "market://details?id=";
					intent.setPackage("com.android.vending");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		startIntent(context, (url + base_url), intent);
	}

	public static void startIntent(Context context, String market_url, Intent intent) {
		intent.setData(Uri.parse(market_url));
		try {
			// A context that is not an activity needs the new-task flag to start one, and any
			// failure is shown as a toast.
			if (context instanceof Activity) {
				context.startActivity(intent);
			} else {
				context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
