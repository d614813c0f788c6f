/*
 * Starts the battery listening service whenever any broadcast reaches this receiver. It reads
 * nothing from the intent, so every delivered action does the same thing.
 */
package com.android.module.charge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.module.charge.service.BatteryListenerService;

public class SystemBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BatteryListenerService.class);
        context.startService(serviceIntent);
    }
}
