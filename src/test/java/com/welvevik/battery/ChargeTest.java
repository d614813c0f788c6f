/*
 * Covers the charge module. Boot must start BatteryListenerService, and the running service must
 * open ChargingActivity in a new task on power and screen events, but only while the
 * battery_charge_saver preference is on and a battery reading exists. The charging screen must
 * show clock, date, level and a falling time to full, and close on a long or fast swipe, back or
 * leaving. Started intents are taken one at a time from the application's shadow, so each null
 * check proves nothing further was started.
 */
package com.welvevik.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.module.charge.ChargingActivity;
import com.android.module.charge.R;
import com.android.module.charge.UnlockActivity;
import com.android.module.charge.service.BatteryListenerService;
import com.android.module.charge.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Jobs 12 and 13: the charge saver service and the charging screen. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    @Test
    public void serviceOpensChargingScreenOnPowerAndScreenEventsWhileEnabled() {
        Host.startApp(null);
        // Clears the queue so the next started service is the one the boot broadcast starts.
        shadowOf(Host.app()).clearStartedServices();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(100);
        assertEquals(BatteryListenerService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        Robolectric.setupService(BatteryListenerService.class);
        for (String action : new String[]{Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_SCREEN_ON}) {
            Host.app().sendBroadcast(new Intent(action));
            Host.idle(200);
            Intent screen = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(ChargingActivity.class.getName(), screen.getComponent().getClassName());
            // The screen is started from outside an activity, so the new-task flag must be set.
            assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // With the preference off, a power event must open nothing.
        PreferenceHelper.saveValue(Host.app(), "battery_charge_saver", "_ChargeSaver_", false);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle(200);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void destroyedServiceNoLongerListens() {
        Host.startApp(null);
        ServiceController<BatteryListenerService> service = Robolectric.buildService(BatteryListenerService.class).create();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle(50);
        // The null check covers both the screen-on sent before destroy and the power event after
        // it, so nothing may be started by either.
        service.destroy();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle(200);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void serviceWaitsForABatteryReading() {
        // The second argument leaves out the battery reading, so the service has none to go by.
        Host.startApp(null, null);
        Robolectric.setupService(BatteryListenerService.class);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle(200);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void chargingScreenShowsClockLevelAndShrinkingTimeToFull() {
        Host.startApp(null, Host.battery(50, 300, 4100, true));
        View screen = Robolectric.buildActivity(ChargingActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(Host.text(screen, R.id.vater_time).matches("\\d\\d:\\d\\d"));
        assertFalse(Host.text(screen, R.id.vater_date).isEmpty());
        assertEquals("Battery: 50", Host.text(screen, R.id.vater_power_level));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vater_batteryLayout).getVisibility());
        // The liquid's horizontal scale is the level as a fraction, 50 giving 0.5.
        assertEquals(0.5f, screen.findViewById(R.id.battery_liquid).getScaleX(), 0.001f);
        int atHalf = Host.minutes(Host.text(screen, R.id.chargingTimeLeft));

        Host.app().sendStickyBroadcast(Host.battery(60, 300, 4100, true));
        Host.idle(100);
        assertEquals("Battery: 60", Host.text(screen, R.id.vater_power_level));
        // A higher level must give fewer minutes to full.
        assertTrue(Host.minutes(Host.text(screen, R.id.chargingTimeLeft)) < atHalf);
    }

    @Test
    public void shortSwipeSlidesBackLongSwipeFlingBackAndHomeClose() {
        Host.startApp(null);
        ChargingActivity charging = Robolectric.buildActivity(ChargingActivity.class).setup().get();
        View hint = charging.findViewById(R.id.vater_unlockLayout);
        // 90 px over a second is slow and short: the hint follows the finger, then slides back
        // within 600 ms.
        swipe(charging, 90, 1000);
        assertEquals(90f, hint.getTranslationX(), 1f);
        Host.idle(600);
        assertEquals(0f, hint.getTranslationX(), 0.01f);
        assertFalse(charging.isFinishing());
        // 280 px is far enough to close even when slow.
        swipe(charging, 280, 1000);
        assertTrue(charging.isFinishing());

        ChargingActivity flung = Robolectric.buildActivity(ChargingActivity.class).setup().get();
        // 100 px in 20 ms is short but fast enough to count as a fling.
        swipe(flung, 100, 20);
        assertTrue(flung.isFinishing());

        ChargingActivity backed = Robolectric.buildActivity(ChargingActivity.class).setup().get();
        backed.onBackPressed();
        assertTrue(backed.isFinishing());

        ActivityController<ChargingActivity> left = Robolectric.buildActivity(ChargingActivity.class).setup();
        // Leaving by the home key also finishes the screen.
        left.userLeaving();
        assertTrue(left.get().isFinishing());
    }

    @Test
    public void keyFlipsChargeSaverAndCloseOpensUnlockWhenConfigured() {
        // The config's data.charging of 1 makes closing open UnlockActivity.
        Host.startApp("{\"data\":{\"version\":1,\"charging\":1}}");
        ActivityController<ChargingActivity> controller = Robolectric.buildActivity(ChargingActivity.class).setup();
        View key = controller.get().findViewById(R.id.vater_Charge_switch_key);
        key.performClick();
        // The default passed is true, so reading false proves the click stored false.
        assertEquals(false, PreferenceHelper.getValue(Host.app(), "battery_charge_saver", "_ChargeSaver_", true));
        BatteryTabTest.assertIcon(R.drawable.vater_shape_checkbox_close, controller.get().getWindow().getDecorView(), R.id.vater_Charge_switch_key);
        key.performClick();
        // The default passed is now false, so true proves it was stored.
        assertEquals(true, PreferenceHelper.getValue(Host.app(), "battery_charge_saver", "_ChargeSaver_", false));
        BatteryTabTest.assertIcon(R.drawable.vater_shape_checkbox_open, controller.get().getWindow().getDecorView(), R.id.vater_Charge_switch_key);

        controller.get().onBackPressed();
        // UnlockActivity is only started by the time the screen has been destroyed.
        controller.pause().stop().destroy();
        Intent unlock = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        Activity unlockActivity = Host.start(unlock);
        // UnlockActivity finishes within onCreate.
        assertTrue(unlockActivity.isFinishing());
    }

    /** A rightward swipe of dx pixels over the given milliseconds, in ten steps. */
    private static void swipe(Activity activity, float dx, long millis) {
        // Touches go to the content's first child, the layout that handles the swipe.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Starts at x 10, y 200, then moves in ten equal steps: dx 90 over 1000 ms is 9 px per 100
        // ms.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * step / 10, MotionEvent.ACTION_MOVE, 10 + dx * step / 10, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10 + dx, 200, 0));
    }
}
