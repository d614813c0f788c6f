/*
 * Holds one app's share of measured energy for display: its identity, label, icon, percent of the
 * total and whether it is running.
 */
package com.welvevik.battery.model;

import android.graphics.drawable.Drawable;

public class AppUsage {
	public String packageName;
	public int uid;
	public String label;
	public float percent;
	public Drawable icon;
	/**
	 * The constructor does not set this, so it stays false until a caller marks it.
	 */
	public boolean running;
	
	public AppUsage(String packageName, int uid, String label,
			float percent, Drawable icon) {
		this.packageName = packageName;
		this.uid = uid;
		this.label = label;
		this.percent = percent;
		this.icon = icon;
	}
}
