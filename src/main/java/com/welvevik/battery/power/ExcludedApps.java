/*
 * Holds the uid tables the ranking uses to merge system uids into one row, hide the merged uids
 * and keep the system row off the running list. It also resolves a uid to a package, label and
 * icon through the PackageManager passed in. The single instance keeps no state of its own.
 */
package com.welvevik.battery.power;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Which uids the ranking groups, hides or never shows as running, and the app behind a uid.
 */
public class ExcludedApps {
    /** System uids (root, system, phone, bluetooth, wifi, media, gps, shell): one summed row. */
    public static final int[] groupedUids = {0, 1000, 1001, 1002, 1010, 1013, 1021, 2000};
    /** Rows dropped: every grouped uid but 1000, which shows the group as "system". */
    public static final int[] hiddenUids = {0, 1001, 1002, 1010, 1013, 1021, 2000};
    /** Never shown as running: the system row has no app details to open. */
    public static final int[] excludedUids = {1000};

    private static ExcludedApps instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ExcludedApps getInstance() {
        if (instance == null) {
            instance = new ExcludedApps();
        }
        return instance;
    }

    /** The first package of the uid; "" when the uid has none. */
    public String getPackageName(int uid, PackageManager pm) {
        String[] packages = pm.getPackagesForUid(uid);
        // Of several packages sharing the uid, only the first is used for the name and icon.
        return packages == null || packages.length == 0 ? "" : packages[0];
    }

    /** The app's label, its package name when it has no label, and "sys_" + uid without a package. */
    public String getAppName(int uid, PackageManager pm) {
        String packageName = getPackageName(uid, pm);
        if (packageName.isEmpty()) {
            // For example, uid 1013 with no package is shown as "sys_1013".
            return "sys_" + uid;
        }
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** The app's icon, else the platform's default icon. */
    public Drawable getAppIcon(int uid, PackageManager pm) {
        try {
            return pm.getApplicationIcon(getPackageName(uid, pm));
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
