/*
 * Checks the home screen's tab strip, the remote charge_screen switch, the update dialog, and the
 * rating and exit dialogs. Each case hands Host.startApp a cached config whose data.version and
 * remoteconfig.charge_screen choose the path: version 1 shows no dialog, version 99 shows the
 * update dialog, and charge_screen turns the stored charge-saver preferences on or off. Taps on
 * the strip are real touch events sent through the window, and Host.idle runs the posted work that
 * follows them.
 */
package com.welvevik.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.android.module.charge.service.BatteryListenerService;
import com.android.module.charge.util.PreferenceHelper;
import com.welvevik.battery.myactivity.MainActivity;
import com.welvevik.battery.myview.YzzTab;
import com.welvevik.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 4: the home screen's tabs, its remote switch and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void tabsSwitchPagesAndRemoteSwitchStartsChargeSaver() {
        // With charge_screen true, the _ChargeSaver_ab preference must be on after the looper
        // runs, and the charge listener service must be started.
        Host.startApp("{\"data\":{\"version\":1},\"remoteconfig\":{\"charge_screen\":true}}");
        MainActivity main = Host.home();
        YzzTab tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.container_viewpager);
        // Three quarters of the width falls on the second of the two tabs, so the pager moves to
        // page 1.
        touch(main, tabs, 0.75f);
        assertEquals(1, pager.getCurrentItem());
        // Three layout passes with idle time between them must still leave exactly two children,
        // so laying out again adds no tabs.
        for (int pass = 0; pass < 3; pass++) {
            tabs.requestLayout();
            Host.idle(100);
        }
        assertEquals(2, tabs.getChildCount());
        touch(main, tabs, 0.25f);
        assertEquals(0, pager.getCurrentItem());

        // Services started during startApp and the home launch are cleared, so the service found
        // next was started within this second of looper time.
        shadowOf(Host.app()).clearStartedServices();
        Host.idle(1000);
        // A default of false means the value must have been stored as true, not merely absent.
        assertEquals(true, PreferenceHelper.getValue(main, "battery_charge_saver", "_ChargeSaver_ab", false));
        assertEquals(BatteryListenerService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    /** A tap dispatched to the window at that fraction of the strip's width, as a finger gives it. */
    private static void touch(MainActivity main, View strip, float fraction) {
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        // x is the strip's left edge in the window plus that fraction of its width; y is the
        // strip's vertical middle.
        float x = at[0] + strip.getWidth() * fraction;
        float y = at[1] + strip.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and are 50 ms apart, so the pair arrives as a single
        // tap.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(100);
    }

    @Test
    public void remoteSwitchOffForcesChargeSaverOffWithoutUpdateDialog() {
        Host.startApp("{\"data\":{\"version\":1},\"remoteconfig\":{\"charge_screen\":false}}");
        MainActivity main = Host.home();
        // With version 1 no dialog has been shown.
        assertNull(ShadowDialog.getLatestDialog());
        Host.idle(1000);
        // Both reads default to true, so each value must have been stored as false.
        assertEquals(false, PreferenceHelper.getValue(main, "battery_charge_saver", "_ChargeSaver_", true));
        assertEquals(false, PreferenceHelper.getValue(main, "battery_charge_saver", "_ChargeSaver_ab", true));
    }

    @Test
    public void updateDialogOpensStoreAndCloses() {
        Host.startApp("{\"data\":{\"version\":99},\"remoteconfig\":{\"charge_screen\":true}}");
        MainActivity main = Host.home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // ok opens the store page through an ACTION_VIEW intent whose data ends with the app's
        // package id, and the dialog stays open; only close dismisses it.
        dialog.findViewById(R.id.ok).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.welvevik.battery.saver"));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        // Even after the dialog closes, charge_screen must still turn _ChargeSaver_ab on.
        Host.idle(1000);
        assertEquals(true, PreferenceHelper.getValue(main, "battery_charge_saver", "_ChargeSaver_ab", false));
    }

    @Test
    public void ratingPromptUntilOkAndExitDialogOnBack() {
        Host.startApp(null);
        // isComment is set to 1 before the home screen opens, so the rating prompt shows. Its ok
        // then stores isHasComment and moves isComment to 2.
        Host.app().getSharedPreferences("battery", Context.MODE_PRIVATE).edit().putInt("isComment", 1).commit();
        MainActivity main = Host.home();
        Dialog praise = ShadowDialog.getLatestDialog();
        praise.findViewById(R.id.ok).performClick();
        assertFalse(praise.isShowing());
        assertTrue(Host.app().getSharedPreferences("battery", Context.MODE_PRIVATE).getBoolean("isHasComment", false));
        assertEquals(2, Host.app().getSharedPreferences("battery", Context.MODE_PRIVATE).getInt("isComment", 0));

        // Back opens the exit dialog: cancel keeps the activity, and ok on a second dialog
        // finishes it.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(main.isFinishing());
    }
}
