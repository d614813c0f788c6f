/*
 * Builds BatteryMonitor from readings made by Host.battery and checks how it parses them and
 * derives its estimates. The tests cover the percent scale, FULL counting as charging, the
 * capacity-based formulas, and step timing with its restarts.
 */
package com.android.module.charge.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.welvevik.battery.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The readings and estimates that the battery tab, ranking row and charging screen show. */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    @Test
    public void readsLevelAsPercentOfScaleAndChargingFromStatus() {
        // Level 90 on scale 200 reads as 45 percent.
        Intent reading = Host.battery(90, 367, 4123, false).putExtra(BatteryManager.EXTRA_SCALE, 200);
        BatteryMonitor monitor = new BatteryMonitor(Host.app(), reading);
        assertEquals(45, monitor.getLevel());
        assertFalse(monitor.isCharging());
        assertEquals(367, monitor.temperature);
        assertEquals(4123, monitor.voltage);
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, monitor.health);
        assertEquals("Li-ion", monitor.technology);

        // FULL status counts as charging.
        monitor.update(Host.battery(100, 300, 4300, false).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        monitor.refresh();
        assertEquals(100, monitor.getLevel());
        assertTrue(monitor.isCharging());
        assertEquals(2, monitor.getHours(125));
        assertEquals(5, monitor.getMinutes(125));
    }

    @Test
    public void estimatesFollowCapacityAndLevel() {
        BatteryMonitor monitor = new BatteryMonitor(Host.app(), Host.battery(50, 300, 4100, false));
        int capacity = monitor.getCapacityMah();
        assertTrue(capacity > 0);
        // Same arithmetic as getBaseMinutes, with 250 mA as the average draw.
        assertEquals(capacity * 50 / 100 * 60 / 250, monitor.getBaseMinutes());
        assertEquals(monitor.getBaseMinutes(), monitor.getTimeMinutes());
        assertEquals(monitor.getTimeMinutes(), monitor.getRemainingMinutes());

        monitor.update(Host.battery(50, 300, 4100, true));
        monitor.refresh();
        int toFullAtHalf = monitor.getRemainingMinutes();
        // Half the capacity left to fill, at the 1000 mA charge current.
        assertEquals(capacity * 50 / 100 * 60 / 1000, toFullAtHalf);
        // A 30-percent jump restarts the step measurement, so the smaller figure still comes from
        // the capacity formula.
        monitor.update(Host.battery(80, 300, 4100, true));
        monitor.refresh();
        assertTrue(monitor.getRemainingMinutes() < toFullAtHalf);
    }

    @Test
    public void stepsAreTimedBetweenObservedChangesOnlyUntilDirectionChanges() {
        BatteryMonitor charger = new BatteryMonitor(Host.app(), Host.battery(75, 300, 4100, true));
        BatteryMonitor drainer = new BatteryMonitor(Host.app(), Host.battery(45, 300, 4100, false));
        // Even after more than a second, the first change only moves the baseline, so both
        // estimates stay capacity-based.
        Host.sleep(1100);
        see(charger, 76, true);
        see(drainer, 44, false);
        assertEquals(charger.getCapacityMah() * 24 / 100 * 60 / 1000, charger.getRemainingMinutes());
        assertEquals(drainer.getBaseMinutes(), drainer.getTimeMinutes());

        // 3 or 4 whole seconds on the clock: both give the same minutes below.
        Host.sleep(3000);
        see(charger, 77, true);
        see(drainer, 43, false);
        // With 23 percent to full and a step of 3 seconds, 69 / 60 gives 1 minute; a 4-second step
        // also gives 92 / 60 = 1.
        assertEquals(23 * 3 / 60, charger.getRemainingMinutes());
        assertEquals(43 * 3 / 60, drainer.getTimeMinutes());

        // Flipping to charging clears the step, so the estimate falls back to 57 percent at the
        // charge current.
        see(drainer, 43, true);
        assertEquals(drainer.getCapacityMah() * 57 / 100 * 60 / 1000, drainer.getRemainingMinutes());
        // Flipping back clears it again, so only the base estimate is left.
        see(drainer, 43, false);
        assertEquals(drainer.getBaseMinutes(), drainer.getTimeMinutes());
    }

    /**
     * update alone changes nothing; refresh is what reads the new intent.
     */
    private static void see(BatteryMonitor monitor, int level, boolean charging) {
        monitor.update(Host.battery(level, 300, 4100, charging));
        monitor.refresh();
    }
}
