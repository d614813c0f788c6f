/*
 * Watches screen, power and battery broadcasts in the background and opens a charging screen
 * activity. One receiver, registered in onCreate, routes each broadcast. A battery change
 * refreshes a shared BatteryMonitor and schedules a delayed view update. Screen on or off
 * schedules a short check that either launches the screen or dismisses the overlay, and power
 * connect or disconnect launches it directly. All scheduled work goes through one Handler built
 * with the service on the main thread. The charging screen opens only after a first battery
 * broadcast has created the monitor, and only while the stored saver flag is on.
 */
package com.android.module.charge.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.client.AdsSdk;
import com.android.module.charge.ChargingActivity;
import com.android.module.charge.battery.BatteryMonitor;
import com.android.module.charge.util.ChargeDefaults;
import com.android.module.charge.util.PreferenceHelper;
import com.android.module.charge.util.WidgetContainer;
import com.android.module.charge.view.ChargeScreenView;

public class BatteryListenerService extends Service implements ChargeScreenView.UnlockListener {
    private WidgetContainer widgetContainer;
    private ChargeScreenView chargeScreenView;
    /**
     * Runnables posted here and the receiver's onReceive both run on the main thread, so they
     * share the fields below without locking.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until the first ACTION_BATTERY_CHANGED arrives, and the launch and update paths
     * treat null as no data yet.
     */
    public BatteryMonitor batteryMonitor;

    /**
     * Runs 100 ms after the latest screen broadcast, so a quick off-then-on pair collapses into
     * one check of the final screen state.
     */
    private Runnable screenCheckTask = new Runnable() {
        @Override
        public void run() {
            if (isScreenOn()) {
                launchChargingScreen();
            } else if (null != widgetContainer) {
                widgetContainer.dismiss();
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private boolean isScreenOn() {
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive replaces isScreenOn from API 20. The annotation only quiets lint, and the
        // runtime SDK check picks the call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    /**
     * Each battery broadcast cancels the pending run and reposts it 5 s later, so a burst of
     * ACTION_BATTERY_CHANGED causes a single view refresh.
     */
    private Runnable batteryUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (null != chargeScreenView) {
                chargeScreenView.updateBattery(batteryMonitor);
            }
            checkBattery(batteryMonitor);
        }
    };

    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Intent.ACTION_BATTERY_CHANGED, action)) {
                // The monitor is refreshed at once, while the view update waits for the debounce
                // below.
                refreshBattery(intent);
                handler.removeCallbacks(batteryUpdateTask);
                handler.postDelayed(batteryUpdateTask, 5000L);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                handler.removeCallbacks(screenCheckTask);
                handler.postDelayed(screenCheckTask, 100L);
            } else {
                // Only ACTION_POWER_CONNECTED and ACTION_POWER_DISCONNECTED remain in the filter,
                // so both plugging in and unplugging try to open the charging screen.
                launchChargingScreen();
            }
        }
    };

    /**
     * Builds the monitor from the first battery intent and updates it in place afterwards, so the
     * same object stays shared with the update task.
     */
    public void refreshBattery(Intent intent) {
        if (batteryMonitor == null) {
            batteryMonitor = new BatteryMonitor(this, intent);
        } else {
            batteryMonitor.update(intent);
            batteryMonitor.refresh();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery intent
        // right away, and that first delivery creates the monitor.
        registerReceiver(eventReceiver, filter);

        AdsSdk.logEvent2("AndroidSDK", "onCreate", BatteryListenerService.class.getSimpleName(), 1);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after its process is killed, without promising
        // that onStartCommand runs again. The start intent is ignored.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Releases the receiver and the pending tasks of this instance; the restart below brings a new
     * one that registers its own.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(eventReceiver);
        // A null token removes every pending callback, so neither delayed task runs against this
        // destroyed instance.
        handler.removeCallbacksAndMessages(null);
        try {
            Intent restart = new Intent();
            restart.setClass(this, BatteryListenerService.class);
            this.startService(restart);
        } catch (Exception e) {
        }
    }

    private void launchChargingScreen() {
        // With no monitor, no battery broadcast has arrived yet, so there is nothing to show.
        if (batteryMonitor == null) {
            return;
        }
        // When the key is absent, the default true applies, so the screen opens until the user
        // turns the saver off. The cast expects a stored Boolean.
        boolean chargeSaverEnabled = (boolean) PreferenceHelper.getValue(this, "battery_charge_saver", "_ChargeSaver_", ChargeDefaults.chargeSaverEnabled);
        if (!chargeSaverEnabled) {
            return;
        }

        try {
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP clears
            // any activities above an existing instance in that task.
            Intent i = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(this, ChargingActivity.class);
            startActivity(i);
            AdsSdk.logEvent2("充电屏保", "", "", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkBattery(BatteryMonitor monitor) {
        if (null == monitor) {
            return;
        }
        try {
            int sdkInt = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnlock() {
        // Called from ChargeScreenView on unlock: it removes the overlay from its window, empties
        // it and drops both references.
        if (null != widgetContainer) {
            widgetContainer.dismiss();
            widgetContainer.removeAllViews();
            widgetContainer = null;
            chargeScreenView = null;
        }
    }
}
