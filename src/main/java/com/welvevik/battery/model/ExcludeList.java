/*
 * Holds package names to hide from the usage list, filled by parsing JSON.
 */
package com.welvevik.battery.model;

import java.util.List;

public class ExcludeList {
	public List<String> packages;
}
