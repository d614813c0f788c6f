/*
 * Checks the ranking tab: its apps ordered by energy share, the charge row driven by the battery
 * broadcast and the remote switch, the ending of its loader threads, and a row bar's drawing. The
 * list case starts real processes under chosen uids with setpriv and installs matching packages in
 * the shadow package manager, so that the tab finds labelled per-uid work. stopProcesses kills
 * those processes after every case. Loader threads are found by the name "load data" and compared
 * before and after the tab opens.
 */
package com.welvevik.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.module.charge.service.BatteryListenerService;
import com.android.module.charge.util.PreferenceHelper;
import com.welvevik.battery.model.AppUsage;
import com.welvevik.battery.myactivity.MainActivity;
import com.welvevik.battery.myfragment.RankFragment;
import com.welvevik.battery.myview.CustomProgressBar;
import com.welvevik.battery.saver.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 10 and 11: the ranking tab's app list and its charge row. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    /**
     * Holds every process that run starts, so each one is killed after the case even when an
     * assert fails.
     */
    private final List<Process> processes = new ArrayList<>();

    @After
    public void stopProcesses() {
        for (Process process : processes) {
            // Forced, because the endless loop and the two-minute sleep would otherwise outlive
            // the case.
            process.destroyForcibly();
        }
    }

    @Test
    public void rankingListsAppsByEnergyShareWithSystemRow() throws IOException {
        // Counts to 300000 and then sleeps, so these uids do some work and then stop, while uid
        // 10050 spins for the whole case.
        String spinThenSleep = "i=0; while [ $i -lt 300000 ]; do i=$((i+1)); done; exec sleep 120";
        run(10050, "while :; do :; done");
        run(10051, spinThenSleep);
        run(10052, spinThenSleep);
        // 1000 is Android's system uid; it has no package installed here, and the list must still
        // hold a "system" row.
        run(1000, spinThenSleep);
        install(10050, "com.example.busy", "Busy");
        install(10051, "com.example.idle", "Idle");
        install(10052, "com.example.hidden", "Hidden");
        // 2.5 s of real time lets the processes build up CPU time before the tab reads it.
        Host.sleep(2500);

        // packages lists com.example.hidden, which must then be left out of the list.
        Host.startApp("{\"data\":{\"version\":1,\"packages\":[\"com.example.hidden\"]}}");
        MainActivity main = Host.home();
        ((ViewPager) main.findViewById(R.id.container_viewpager)).setCurrentItem(1);
        View tab = Host.tab(main, RankFragment.class);
        ListView list = tab.findViewById(R.id.vater_statisticsList);
        // Up to 50 rounds of 600 ms looper time and 100 ms real time wait for the adapter to be
        // set.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Host.idle(600);
            Host.sleep(100);
        }
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((AppUsage) list.getAdapter().getItem(i)).label);
        }
        assertTrue(labels.toString(), labels.contains("system"));
        assertTrue(labels.toString(), labels.contains("Idle"));
        // Busy must rank above Idle, because it keeps spinning while Idle sleeps.
        assertTrue(labels.toString(), labels.indexOf("Busy") >= 0 && labels.indexOf("Busy") < labels.indexOf("Idle"));
        assertFalse(labels.contains("Hidden"));
        // The count label must match the number of rows, and the loading text must be gone.
        assertEquals(String.valueOf(labels.size()), Host.text(tab, R.id.appNums));
        assertEquals(View.GONE, tab.findViewById(R.id.vater_load_text).getVisibility());
    }

    @Test
    public void chargeRowFollowsBatteryAndSwitchesChargeSaver() {
        // With an ads section and charge_screen on, the charge row is visible and the banner holds
        // one view.
        Host.startApp("{\"data\":{\"version\":1},\"remoteconfig\":{\"charge_screen\":true},\"ads\":{}}");
        MainActivity main = Host.home();
        Host.idle(1100);
        View tab = Host.tab(main, RankFragment.class);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.charge_ll).getVisibility());
        assertEquals(1, ((ViewGroup) tab.findViewById(R.id.banner)).getChildCount());
        assertEquals("Not charging", Host.text(tab, R.id.charge_all));
        // The time left takes the form digits, "h", digits, " min", as in "3h 12 min".
        assertTrue(Host.text(tab, R.id.time_left).matches("\\d+h \\d+ min"));
        // A new sticky reading of 80 %, plugged in, must turn the label to Charging once the
        // looper runs.
        Host.app().sendStickyBroadcast(Host.battery(80, 300, 4200, true));
        Host.idle(100);
        assertEquals("Charging", Host.text(tab, R.id.charge_all));

        BatteryTabTest.assertIcon(R.mipmap.vater_shape_checkbox_open, tab, R.id.switch_charge);
        // Each click flips _ChargeSaver_. Turning it off stops BatteryListenerService and shows
        // the closed icon; turning it on starts the service again. The reads default to the
        // opposite value, so each value must really have been stored.
        tab.findViewById(R.id.switch_charge).performClick();
        assertEquals(false, PreferenceHelper.getValue(main, "battery_charge_saver", "_ChargeSaver_", true));
        BatteryTabTest.assertIcon(R.mipmap.vater_shape_checkbox_close, tab, R.id.switch_charge);
        assertEquals(BatteryListenerService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        // Started services are cleared so that the next one found was started by the second click.
        shadowOf(Host.app()).clearStartedServices();
        tab.findViewById(R.id.switch_charge).performClick();
        assertEquals(true, PreferenceHelper.getValue(main, "battery_charge_saver", "_ChargeSaver_", false));
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(BatteryListenerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void chargeRowHiddenWhileRemoteSwitchIsOff() {
        Host.startApp("{\"data\":{\"version\":1},\"remoteconfig\":{\"charge_screen\":false}}");
        MainActivity main = Host.home();
        Host.idle(1100);
        View tab = Host.tab(main, RankFragment.class);
        // With charge_screen off the row is INVISIBLE rather than GONE, and no banner is added.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.charge_ll).getVisibility());
        assertEquals(0, ((ViewGroup) tab.findViewById(R.id.banner)).getChildCount());
    }

    @Test
    public void rankingLeftWithinASecondStopsItsTasks() throws InterruptedException {
        Host.startApp("{\"data\":{\"version\":1}}");
        // Loader threads that were alive before the activity are left out, so only those this
        // activity started are checked.
        Set<Thread> before = loaders();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(200);
        Set<Thread> started = loaders();
        started.removeAll(before);
        assertFalse(started.isEmpty());
        // The activity is torn down after 200 ms of looper time. After 2 s more, each thread it
        // started must end within a second of real time.
        main.pause().stop().destroy();
        Host.idle(2000);
        for (Thread thread : started) {
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void rowBarDrawsItsColoursAndShareOfItsMaximum() {
        CustomProgressBar bar = new CustomProgressBar(Host.app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressbarBackground, "#00ff00").addAttribute(R.attr.progressbarColor, "#ff0000").build());
        // The bar is exactly 450 by 40. At max 100 and progress 30 the front rect ends at 450 × 30
        // / 100 = 135, and the green background spans all 450.
        bar.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.setMax(100);
        bar.setProgress(30);
        assertEquals(Arrays.asList("450.0 ff00ff00", "135.0 ffff0000"), rects(bar));
    }

    /** The right edge and colour of each rectangle that the bar draws. */
    private static List<String> rects(View bar) {
        final List<String> rects = new ArrayList<>();
        // The Canvas subclass records each drawRoundRect call instead of drawing, so only rounded
        // rects are seen.
        bar.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                rects.add(rect.right + " " + Integer.toHexString(paint.getColor()));
            }
        });
        return rects;
    }

    /** The ranking tab's loader threads that are alive. */
    private static Set<Thread> loaders() {
        Set<Thread> loaders = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("load data")) {
                loaders.add(thread);
            }
        }
        return loaders;
    }

    private void run(int uid, String script) throws IOException {
        // setpriv runs sh with that uid and gid and no supplementary groups, so the script's work
        // is counted under that uid.
        processes.add(new ProcessBuilder("setpriv", "--reuid=" + uid, "--regid=" + uid, "--clear-groups",
                "sh", "-c", script).start());
    }

    private static void install(int uid, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package is installed and mapped to its uid, so a lookup by uid gives its label.
        shadowOf(Host.app().getPackageManager()).installPackage(info);
        shadowOf(Host.app().getPackageManager()).setPackagesForUid(uid, packageName);
    }
}
