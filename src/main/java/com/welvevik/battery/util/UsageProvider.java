/*
 * Builds a list of apps ranked by share of energy from per-uid records read from a counter
 * service, and lists the uids of running processes. Records are deserialized, and each energy
 * becomes a percent of the total, with grouped uids sharing their group's sum. The array is then
 * sorted and filtered. Hidden uids, shares below 0.01 percent, names starting with sys_, packages
 * starting with com.welvevik or com.google.android.gms, and packages in the JSON exclude list are
 * dropped. Missing service or data gives null.
 */
package com.welvevik.battery.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;

import com.android.client.AdsSdk;
import com.android.module.charge.util.PreferenceHelper;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.welvevik.battery.power.ExcludedApps;
import com.welvevik.battery.power.UidUsage;
import com.welvevik.battery.model.AppUsage;
import com.welvevik.battery.model.ExcludeList;
import com.welvevik.battery.myactivity.AFApp;
import com.welvevik.battery.saver.R;

import edu.umich.PowerTutor.service.ICounterService;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UsageProvider {

	private static UsageProvider instance;
	private Context context;

	public static synchronized UsageProvider getInstance(Context context) {
		if (instance == null) {
			instance = new UsageProvider(context);
		}
		return instance;
	}

	private UsageProvider(Context context) {
		// Keeping the application context stops the shared instance from holding an activity.
		this.context = context.getApplicationContext();
	}

	private boolean contains(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return true;
			}
		}
		return false;
	}

	public List<AppUsage> getAppUsageList() {
		List<AppUsage> apps = new ArrayList<>();
		// The exclude list is parsed again on every call.
		ExcludeList excludeList = PreferenceHelper.getGson().fromJson(AdsSdk.getData(), ExcludeList.class);
		ICounterService service = AFApp.getInstance().getCounterService();
		if (service == null) {
			return null;
		}
		try {
			// The result is a serialized UidUsage array. Null means no data and gives a null list
			// instead of an empty one.
			byte[] raw = service.getUidInfo(3, service.getNoUidMask());
			if (raw == null) {
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(raw));
			UidUsage[] usages = (UidUsage[]) in.readObject();

			float groupEnergy = 0;
			float totalEnergy = 0;

			int len = usages.length;
			for (int i = 0; i < len; i++) {
				UidUsage usage = usages[i];
				// Records with uid -1 are left out of the total.
				if (usage.uid == -1) {
					continue;
				}
				usage.value = usage.energy;
				usage.unit = "J";
				totalEnergy += usage.value;

				if (contains(ExcludedApps.groupedUids, usage.uid)) {
					groupEnergy += usage.value;
				}
			}

			// Avoids dividing by zero. With no energy, every share then comes out as 0 percent.
			if (totalEnergy == 0.0F) {
				totalEnergy = 1.0F;
			}

			// grouped uids all report the summed energy of the group
			len = usages.length;
			// For example, with a total of 200 J and grouped uids using 30 J and 10 J, each
			// grouped record then shows 40 J, which is 20 percent.
			for (int i = 0; i < len; i++) {
				UidUsage usage = usages[i];
				if (contains(ExcludedApps.groupedUids, usage.uid)) {
					usage.value = groupEnergy;
				}
				usage.percent = 100.0F * (usage.value / totalEnergy);
			}

			// The order comes from UidUsage's own comparison, and the resulting list keeps it.
			Arrays.sort(usages);
			PackageManager pm = context.getPackageManager();
			ExcludedApps excludedApps = ExcludedApps.getInstance();
			for (UidUsage u : usages) {
				if (contains(ExcludedApps.hiddenUids, u.uid)) {
					continue;
				}
				if (u.percent < 0.01) {
					continue;
				}
				String appName;
				Drawable drawable;
				//system
				if (u.uid == Process.SYSTEM_UID) {
					// The system uid gets a fixed label and icon from resources instead of a
					// package lookup.
					appName = context.getResources().getString(R.string.vater_system);
					drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.mipmap.system));
				} else {
					appName = excludedApps.getAppName(u.uid, pm);
					drawable = excludedApps.getAppIcon(u.uid, pm);
				}
				if (appName.startsWith("sys_")) {
					continue;
				}
				String packageName = excludedApps.getPackageName(u.uid, pm);
				if (packageName.startsWith("com.welvevik")) {
					continue;
				}
				if (packageName.startsWith("com.google.android.gms")) {
					continue;
				}
				if (excludeList.packages != null && packageName != null && excludeList.packages.contains(packageName)) {
					continue;
				}
				// running stays false here and is left for the caller to set.
				apps.add(new AppUsage(packageName, u.uid, appName, u.percent, drawable));
			}
		} catch (Exception e) {
			// Any failure, including during deserialization, is logged, and the apps added so far
			// are returned.
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * Uids of running app processes, which RankFragment matches against each app's uid; empty
	 * when the lookup fails.
	 */
	public List<Integer> getRunningUids() {
		List<Integer> uids = new ArrayList<>();
		List<AndroidAppProcess> list = null;
		try {
			list = AndroidProcesses.getRunningAppProcesses();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null) {
			for (AndroidAppProcess p : list) {
				// One entry is added per process, so a uid with several processes appears more
				// than once.
				uids.add(p.uid);
			}
		}
		return uids;
	}
}
