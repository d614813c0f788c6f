/*
 * Application entry point that keeps itself in a static field and compares a remote version number
 * with the installed one. It then binds to PowerStatisticsService and starts or stops
 * BatteryListenerService from two stored flags. AdsSdk is set up before its data is read. The
 * counter binder arrives later through StatisticsConnection, so getCounterService returns null
 * until the binding completes.
 */
package com.welvevik.battery.myactivity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.android.client.AdsSdk;
import com.android.module.charge.service.BatteryListenerService;
import com.android.module.charge.util.ChargeDefaults;
import com.android.module.charge.util.PreferenceHelper;
import com.welvevik.battery.service.PowerStatisticsService;
import com.welvevik.battery.util.PrefsHelper;

import edu.umich.PowerTutor.service.ICounterService;

import org.json.JSONException;
import org.json.JSONObject;

public class AFApp extends Application {

    /**
     * Set first thing in onCreate; null before the Application object has been created.
     */
    private static AFApp instance;
    /**
     * Filled by StatisticsConnection once the bind succeeds; callers must handle null before that.
     */
    private ICounterService counterService;


    public static AFApp getInstance() {
        return instance;
    }

    public ICounterService getCounterService() {
        return counterService;
    }

    /**
     * 初始化
     */

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        try {
            AdsSdk.setupSdk(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The data is parsed as JSON with an integer "version"; a missing key or bad text throws
        // JSONException and leaves isAppUpdate unchanged. Example: installed 5 and remote 7 store
        // true, installed 7 and remote 7 store false.
        String s = AdsSdk.getData();
        try {
            JSONObject jsonObject = new JSONObject(s);
            int latestVersion = jsonObject.getInt("version");
            if (getVersionCode() < latestVersion) {
                PrefsHelper.put(this, "isAppUpdate", true);
            } else {
                PrefsHelper.put(this, "isAppUpdate", false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        bindStatisticsService();

        // Both flags must be true for the listener service to run; if either is false it is
        // stopped, and stopping a service that is not running does nothing.
        Boolean ab = (Boolean) PreferenceHelper.getValue(this, "battery_charge_saver",
                "_ChargeSaver_ab", false);
        if (ab) {

            Boolean enable = (Boolean) PreferenceHelper.getValue(this, "battery_charge_saver",
                    "_ChargeSaver_", ChargeDefaults.chargeSaverEnabled);
            if (enable) {
                startService(new Intent(this, BatteryListenerService.class));
            } else {
                stopService(new Intent(this, BatteryListenerService.class));
            }
        } else {
            stopService(new Intent(this, BatteryListenerService.class));
        }

    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public int getVersionCode() {
        PackageManager manager = this.getPackageManager();
        int code = 0;
        try {
            // Returns 0 if the package lookup fails, so any positive remote version then counts as
            // newer.
            code = manager.getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    private void bindStatisticsService() {
        Intent in = new Intent(this, PowerStatisticsService.class);
        bindService(in, new StatisticsConnection(), 0);
        // Need to make sure it starts.
        if (counterService == null) {
            startService(in);
        }
    }

    private class StatisticsConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            counterService = ICounterService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }


}
