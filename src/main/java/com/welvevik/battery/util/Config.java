package com.welvevik.battery.util;

/**
 * Process-wide mutable switches; the values set here are the defaults.
 */
public class Config {
	public static boolean chartEnabled = true; // default is true
	public static boolean sortEnabled = true;

	public static String themeColor = "#2297f3"; // default color "#2297f3"
}
