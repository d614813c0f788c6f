/*
 * Measures how many seconds the battery took to move by one percent, from repeated level readings.
 */
package com.android.module.charge.battery;

public class BatteryLevelTracker {
	private int level;
	private int lastChangeTime;

	public void updateLevel(int level) {
		this.level = level;
		this.lastChangeTime = (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * From 50 recorded at 100s, a reading of 51 at 160s returns 60 and becomes the new baseline; a
	 * jump of two returns 0 and leaves the baseline unchanged.
	 */
	public int elapsedIfChanged(int level) {
		if (this.level != level) {
			int elapsedTime = 0;
			int levelDiff = Math.abs(level - this.level);
			if (levelDiff == 1) {
				elapsedTime = (int) ((System.currentTimeMillis() / 1000)
						- lastChangeTime);
				updateLevel(level);
			}
			return elapsedTime;
		}
		return 0;
	}
}
