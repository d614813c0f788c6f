/*
 * Its whole life is onCreate: it asks the SDK for the "full" placement and finishes in the same
 * call, so it never shows a layout of its own.
 */
package com.android.module.charge;

import android.app.Activity;
import android.os.Bundle;

import com.android.client.AdsSdk;

/**
 * Opened when the charging screen closes and the config's data.charging is 1: shows the SDK's
 * full-screen ad, as the cooling and power saving flows do when they end, and finishes.
 */
public class UnlockActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsSdk.showDefaultAd("full");
        finish();
    }
}
