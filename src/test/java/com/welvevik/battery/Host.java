/*
 * Plays the device around the app in tests: it prepares a fresh process start, builds activities
 * from the intents that screens record, and drives the main looper and real time. startApp must
 * come first in each case. It clears singletons left from the previous case, writes the cached ads
 * config, sends the sticky battery reading, sets automatic brightness and registers
 * PowerStatisticsService's binder, and only then calls the application's onCreate. Screens never
 * start one another here; their intents wait on the shadow until start or runUntil builds the
 * activity they name.
 */
package com.welvevik.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.client.AdsSdk;
import com.android.common.StorageUtil;
import com.kp.core.AdsFacade;
import com.kp.core.RemoteConfig;
import com.welvevik.battery.myactivity.MainActivity;
import com.welvevik.battery.service.PowerStatisticsService;
import com.welvevik.battery.util.PrefsHelper;
import com.welvevik.battery.util.QuickToggles;
import com.welvevik.battery.util.UsageProvider;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Robolectric leaves out: the sticky battery broadcast, the binder of
 * PowerStatisticsService, the launcher intent and the activities that screens start.
 */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The intent reports level on a scale of 100, temperature in tenths of a degree and voltage in
     * millivolts. plugged chooses AC charging over discharging.
     */
    public static Intent battery(int level, int temperature, int voltage, boolean plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    /**
     * The app's process start, with the ads SDK's cached config "cf" in place (none when null) and
     * what the system holds before it: a battery reading (45 %, 36.7 ℃, 4123 mV), the brightness
     * mode and the binder of PowerStatisticsService. Robolectric creates AFApp on first use, before
     * these can be set, so its singletons, which also live on from the earlier test, are cleared
     * and AFApp.onCreate runs again.
     */
    public static void startApp(String cf) {
        startApp(cf, battery(45, 367, 4123, false));
    }

    /** The app's start with that battery reading, or none yet when it is null. */
    public static void startApp(String cf, Intent battery) {
        Application app = app();
        // reset runs before anything is written; otherwise the old singletons would keep
        // preferences and config from the earlier case.
        reset();
        // A null cf removes the key, so no config written by an earlier case remains.
        SharedPreferences.Editor sdkPrefs = app.getSharedPreferences("android.cache", Context.MODE_PRIVATE).edit();
        (cf == null ? sdkPrefs.remove("cf") : sdkPrefs.putString("cf", cf)).commit();
        if (battery != null) {
            // The broadcast is sticky, so a receiver registered later still gets this reading.
            app.sendStickyBroadcast(battery);
        }
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // The service instance is created and its binder is registered for its component, so the
        // app's bindService connects to this instance. Started services are then cleared so that
        // tests see only what the app starts.
        PowerStatisticsService service = Robolectric.setupService(PowerStatisticsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PowerStatisticsService.class), service.onBind(null));
        shadowOf(app).clearStartedServices();
        // onCreate comes last, once the battery reading, the setting and the binder are in place.
        app.onCreate();
    }

    /** The manifest's launcher intent, started as the launcher does. */
    public static Activity launch(Intent extra) {
        // Only the data of extra is copied onto the launcher intent, such as a campaign link.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extra != null) {
            intent.setData(extra.getData());
        }
        return start(intent);
    }

    /** Creates, starts and shows the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            // The intent must name a component; a class that cannot be found turns into an
            // assertion failure.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The home screen, reached from the launcher through the splash. */
    public static MainActivity home() {
        // Five seconds of looper time for the splash to hand over to MainActivity.
        return runUntil(launch(null), MainActivity.class, 5000);
    }

    /** The view of the home screen's tab of that type. */
    public static View tab(MainActivity main, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type; fails if the activity holds none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The minutes of a text such as "Time left: 1h 48min". */
    public static int minutes(String time) {
        // Everything but digits and spaces is dropped, and the first two numbers become hours and
        // minutes: "Time left: 1h 48min" becomes "1 48", which gives 108.
        String[] parts = time.replaceAll("[^0-9 ]", "").trim().split(" +");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    public static void idle(long millis) {
        // Moves the main looper's clock forward by that many milliseconds and runs whatever falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, starting each activity that the screen in front starts, until one is a T. */
    public static <T extends Activity> T runUntil(Activity screen, Class<T> type, long maxMillis) {
        // Each round adds 100 ms of looper time and 50 ms of real time, then follows the newest
        // started screen, skipping intents without a component. The limit allows maxMillis/100
        // rounds, after which the cast throws unless the screen is already a T.
        for (long waited = 0; !type.isInstance(screen) && waited < maxMillis; waited += 100) {
            idle(100);
            sleep(50);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = start(next);
            }
        }
        return type.cast(screen);
    }

    /** Real time, for the app's own background threads. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The singletons of the app and its SDK live on between tests in one Robolectric sandbox. */
    private static void reset() {
        // Static fields are set to null by reflection. AdsFacade's field belongs to its singleton
        // instance, which is kept.
        clear(AdsSdk.class, "appContext");
        clear(AdsSdk.class, "config");
        clear(AdsSdk.class, "callbacks");
        clear(AdsSdk.class, "activityRef");
        clear(QuickToggles.class, "instance");
        clear(UsageProvider.class, "instance");
        clear(PrefsHelper.class, "prefs");
        clear(StorageUtil.class, "preferences");
        clear(AdsFacade.getInstance(), "context");
        // The RemoteConfig singleton is kept but given an empty config.
        RemoteConfig.getInstance().setConfig(new org.json.JSONObject());
    }

    private static void clear(Object owner, String name) {
        try {
            // A Class owner means a static field, which is cleared on null; any other owner has
            // its own field cleared. A missing field fails the test.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner instanceof Class ? null : owner, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
