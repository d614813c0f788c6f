/*
 * Holds the default for the charge saver flag, used whenever no value has been stored yet.
 */
package com.android.module.charge.util;

public class ChargeDefaults {
    public static boolean chargeSaverEnabled = true;
}
