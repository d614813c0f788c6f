/*
 * Turns the extras of a battery broadcast into level, charging state and readings, and derives
 * minute estimates from the capacity or from a timed one-percent step. The constructor reads the
 * capacity once and sets the step baseline. After that, each update(intent) must be followed by
 * refresh() before the getters change. refresh compares the new reading with the fields it is
 * about to overwrite, so those fields double as the previous reading. The estimate getters read
 * only level, charging, capacityMah and stepSeconds.
 */
package com.android.module.charge.battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Battery state read from an ACTION_BATTERY_CHANGED intent, with the time estimates that the
 * battery tab, the ranking tab and the charging screen show. update(intent) takes a new intent and
 * refresh() reads it. A one-percent step is timed only between two observed level changes: a
 * baseline set from a reading may fall anywhere within its percent, so the first change after it
 * only moves the baseline, and the capacity-based estimates stand until a step has been measured.
 */
public class BatteryMonitor {
    /** Capacity used when the platform's power profile gives none. */
    private static final int DEFAULT_CAPACITY_MAH = 3000;
    /** Average draw in everyday use, the base of the time left. */
    private static final int AVERAGE_DRAW_MA = 250;
    /** Charge current used until a one-percent step has been measured. */
    private static final int CHARGE_CURRENT_MA = 1000;

    /** Tenths of a degree Celsius. */
    public int temperature;
    /** Millivolts. */
    public int voltage;
    /** A BatteryManager.BATTERY_HEALTH_* constant. */
    public int health;
    /**
     * Null when the intent carries no technology extra, as getStringExtra returns null for a
     * missing key.
     */
    public String technology;
    /** Average draws in mA while using wifi, gps, watching movies and playing music. */
    public final int wifiRate = 200;
    public final int gpsRate = 300;
    public final int moviesRate = 400;
    public final int musicRate = 120;

    /**
     * updateLevel is only called when the measurement restarts; refresh asks it for elapsed
     * seconds on every call.
     */
    private final BatteryLevelTracker levelTracker = new BatteryLevelTracker();
    private final int capacityMah;
    private Intent intent;
    private int level;
    private boolean charging;
    /** Seconds of the last measured one-percent step in the current direction; 0 until then. */
    private int stepSeconds;
    /** Whether the baseline was set by an observed level change, so the next change is a whole step. */
    private boolean baselineFromChange;

    public BatteryMonitor(Context context, Intent intent) {
        this.intent = intent;
        this.capacityMah = readCapacityMah(context);
        refresh();
        // The first reading only sets the baseline of the step measurement.
        levelTracker.updateLevel(level);
        stepSeconds = 0;
        baselineFromChange = false;
    }

    public void update(Intent intent) {
        this.intent = intent;
    }

    /**
     * Reads the intent that update gave. A change between charging and discharging, or a jump of
     * more than one percent, starts the step measurement again from that reading; the first
     * one-percent change after it only moves the baseline, later ones are timed as steps.
     */
    public void refresh() {
        int previousLevel = level;
        boolean wasCharging = charging;
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent, truncated: level 90 on scale 200 gives 45, and 199 of 200 gives 99. A
        // missing or non-positive scale falls back to 100.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // FULL counts as charging, so a full battery still on the charger estimates time to full
        // from 100 - level, which is 0.
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        // Asked before the branch below, so it runs even when that branch then restarts the
        // measurement.
        int seconds = levelTracker.elapsedIfChanged(level);
        // For example, 50 then 52 is a two-percent jump and plugging in a charger flips the
        // direction. Either case restarts the measurement because the gap can't be timed as one
        // step.
        if (charging != wasCharging || Math.abs(level - previousLevel) > 1) {
            levelTracker.updateLevel(level);
            stepSeconds = 0;
            baselineFromChange = false;
        } else if (level != previousLevel) {
            // A zero second count would read as "no step measured", so it keeps the previous step
            // instead.
            if (baselineFromChange && seconds > 0) {
                stepSeconds = seconds;
            }
            baselineFromChange = true;
        }
    }

    /** The power profile's battery capacity, read through reflection as it is not public API. */
    private static int readCapacityMah(Context context) {
        try {
            // Any failure here, from a missing class to a non-Double result, lands in the catch
            // and falls back to the default.
            Object profile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
            double capacity = (Double) profile.getClass().getMethod("getBatteryCapacity").invoke(profile);
            if (capacity > 0) {
                return (int) capacity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_CAPACITY_MAH;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return charging;
    }

    public int getCapacityMah() {
        return capacityMah;
    }

    /** Minutes that the charge left lasts at the average draw. */
    public int getBaseMinutes() {
        // Multiplies by level before dividing by 100 to limit truncation: 3000 mAh at 50% is 1500
        // mAh, times 60 is 90000, divided by 250 is 360 minutes.
        return capacityMah * level / 100 * 60 / AVERAGE_DRAW_MA;
    }

    /** Time left on battery at this level: measured steps while discharging, else the base. */
    public int getTimeMinutes() {
        if (!charging && stepSeconds > 0) {
            // Each remaining percent is assumed to last one measured step: 43% with 180-second
            // steps gives 43 * 180 / 60 = 129 minutes.
            return level * stepSeconds / 60;
        }
        return getBaseMinutes();
    }

    /** Time to full while charging, from the measured step or the charge current; else time left. */
    public int getRemainingMinutes() {
        if (!charging) {
            return getTimeMinutes();
        }
        if (stepSeconds > 0) {
            return (100 - level) * stepSeconds / 60;
        }
        // At 3000 mAh and 50%, 1500 mAh times 60 divided by 1000 mA gives 90 minutes.
        return capacityMah * (100 - level) / 100 * 60 / CHARGE_CURRENT_MA;
    }

    /**
     * Whole hours of a minute count: 125 gives 2, and getMinutes(125) gives the remaining 5.
     */
    public int getHours(int minutes) {
        return minutes / 60;
    }

    public int getMinutes(int minutes) {
        return minutes % 60;
    }
}
