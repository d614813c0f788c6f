/*
 * One uid's energy as sent by the service, plus the display value, unit and share that are filled
 * in later.
 */
package com.welvevik.battery.power;

import java.io.Serializable;

/**
 * Energy of one uid, as PowerStatisticsService hands it over. UsageProvider fills value, unit and
 * percent; sorting puts the largest share first.
 */
public class UidUsage implements Serializable, Comparable<UidUsage> {
    /**
     * Sender and receiver deserialize the same class, so this value must stay equal on both sides.
     */
    private static final long serialVersionUID = 1L;

    public int uid;
    /** Joules. */
    public float energy;
    public float value;
    public String unit;
    public float percent;

    public UidUsage(int uid, float energy) {
        this.uid = uid;
        this.energy = energy;
    }

    @Override
    public int compareTo(UidUsage other) {
        // Arguments are swapped for a descending order, so 40% sorts before 10%. Energy plays no
        // part, so percent must be set before sorting.
        return Float.compare(other.percent, percent);
    }
}
