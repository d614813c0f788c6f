/*
 * Shows live battery details and a row of quick-setting toggles on one screen. onCreateView binds
 * the views, registers two activity-level receivers and paints the toggle icons. The battery
 * receiver builds or updates a shared BatteryMonitor on each ACTION_BATTERY_CHANGED intent and
 * hands it to updateBatteryUi, which fills the labels, time estimates and the liquid and bubble
 * gauges. The state receiver repaints the icon matching a toggle broadcast by reading current
 * state from QuickToggles. Clicks change a setting through QuickToggles or start another screen,
 * applyTemperatureOffset lets a caller shift the shown time and temperature, and onDestroy removes
 * the receivers.
 */
package com.welvevik.battery.myfragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.module.charge.battery.BatteryMonitor;
import com.welvevik.battery.myactivity.AFApp;
import com.welvevik.battery.myactivity.BatteryCoolingActivity;
import com.welvevik.battery.myactivity.PowerSavingActivity;
import com.android.module.charge.view.BubbleLayout2;
import com.welvevik.battery.saver.R;
import com.welvevik.battery.util.Config;
import com.welvevik.battery.util.QuickToggles;

import java.math.BigDecimal;

public class BatteryFragment extends LazyLoadFragment implements View.OnClickListener {

    @BindView(R.id.battery_liquid)
    ImageView battery_liquid;
    @BindView(R.id.bubblelayout)
    BubbleLayout2 bubblelayout;
    @BindView(R.id.currentLevel)
    TextView currentLevel;
    @BindView(R.id.time_left)
    TextView time_left;
    @BindView(R.id.optimize)
    TextView optimize;
    @BindView(R.id.temperature)
    TextView temperature;
    @BindView(R.id.cool_down)
    TextView cool_down;
    @BindView(R.id.vater_wifiIcon)
    ImageView vater_wifiIcon;
    @BindView(R.id.vater_bluetoothIcon)
    ImageView vater_bluetoothIcon;
    @BindView(R.id.vater_brightnessIcon)
    ImageView vater_brightnessIcon;
    @BindView(R.id.vater_ringIcon)
    ImageView vater_ringIcon;
    @BindView(R.id.vater_flightModeIcon)
    ImageView vater_flightModeIcon;
    @BindView(R.id.heath)
    TextView heath;
    @BindView(R.id.temperature2)
    TextView temperature2;
    @BindView(R.id.voltage)
    TextView voltage;
    @BindView(R.id.technology)
    TextView technology;
    @BindView(R.id.capacity)
    TextView capacity;
    @BindView(R.id.phone_call)
    TextView phone_call;
    @BindView(R.id.main_wifi)
    TextView main_wifi;
    @BindView(R.id.main_movies)
    TextView main_movies;
    @BindView(R.id.main_music)
    TextView main_music;
    @BindView(R.id.main_gps)
    TextView main_gps;

    /**
     * Null until the first battery broadcast arrives; onClick, updateBatteryUi and
     * applyTemperatureOffset each check for null before using it.
     */
    private BatteryMonitor batteryState;
    private boolean paused;

    /**
     * Taken from getContext() in onCreateView and used as the context for the intents started in
     * onClick.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing rootView is reused, so the layout is inflated only once, but binding,
        // receiver registration and icon refresh still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.speed_fragment_page, null);
        }
        ButterKnife.bind(this, rootView);
        context = getContext();


        // 注册广播接收器
        registerReceivers();

        setClickListeners();

        // Must run before the first level update so that setScaleY in updateBatteryUi scales
        // around the bottom edge.
        setupLiquidPivot();

        refreshAllStates();

        return rootView;
    }

    private void setClickListeners() {
        optimize.setOnClickListener(this);
        cool_down.setOnClickListener(this);

        vater_wifiIcon.setOnClickListener(this);
        vater_bluetoothIcon.setOnClickListener(this);
        vater_brightnessIcon.setOnClickListener(this);
        vater_ringIcon.setOnClickListener(this);
        vater_flightModeIcon.setOnClickListener(this);
    }

    private void setupLiquidPivot() {
        // The view has no height until it is laid out, so the pivot is set in a posted runnable.
        // With the pivot at the bottom, a scale of 0.45 keeps the lower 45% of the liquid visible.
        battery_liquid.post(new Runnable() {
            @Override
            public void run() {
                battery_liquid.setPivotY(battery_liquid.getHeight());
            }
        });
    }

    /**
     * Each refresh method asks QuickToggles for the current state instead of reading a broadcast's
     * extras, so it can be called at any time.
     */
    private void refreshAllStates() {//刷新快捷开关状态
        refreshWifiIcon();
        refreshBrightnessIcon();
        refreshRingIcon();
        refreshBluetoothIcon();
        refreshFlightModeIcon();
    }

    private void refreshWifiIcon() {
        boolean isOn = QuickToggles.getInstance(AFApp.getInstance()).isWifiEnabled();
        if (isOn) {
            vater_wifiIcon.setImageResource(R.mipmap.vater_wifion);
        } else {
            vater_wifiIcon.setImageResource(R.mipmap.vater_wifioff);
        }
    }


    private void refreshBluetoothIcon() {
        boolean isOn = QuickToggles.getInstance(AFApp.getInstance()).isBluetoothEnabled();
        if (isOn) {
            vater_bluetoothIcon.setImageResource(R.mipmap.vater_bluetoothon);
        } else {
            vater_bluetoothIcon.setImageResource(R.mipmap.vater_bluetoothoff);
        }
    }

    private void refreshBrightnessIcon() {
        int level = QuickToggles.getInstance(AFApp.getInstance()).getBrightness();
        // Only the listed values pick an icon, and any other value from getBrightness leaves the
        // previous image in place. Both 0 and -1 show the automatic icon.
        switch (level) {
            case 255:
                vater_brightnessIcon.setImageResource(R.mipmap.vater_brightnessall);
                break;
            case 127:
                vater_brightnessIcon.setImageResource(R.mipmap.vater_brightnesshalf);
                break;
            case 10:
                vater_brightnessIcon.setImageResource(R.mipmap.vater_brightnesslow);
                break;
            case 0:
            case -1:
                vater_brightnessIcon.setImageResource(R.mipmap.vater_brightnessauto);
                break;
        }
    }

    private void refreshRingIcon() {
        boolean isOn = QuickToggles.getInstance(AFApp.getInstance()).isRingerModeNormal();
        if (isOn) {
            vater_ringIcon.setImageResource(R.mipmap.vater_ringon);
        } else {
            vater_ringIcon.setImageResource(R.mipmap.vater_ringoff);
        }
    }


    private void refreshFlightModeIcon() {
        boolean airOn = QuickToggles.getInstance(AFApp.getInstance()).isAirplaneModeOn();
        if (airOn) {
            vater_flightModeIcon.setImageResource(R.mipmap.vater_airon);
        } else {
            vater_flightModeIcon.setImageResource(R.mipmap.vater_airoff);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.optimize:
                Intent powerSaving = new Intent(context, PowerSavingActivity.class);
                // The extra is added only once a battery broadcast has built batteryState. The
                // temperature is integer-divided by 10, so 356 becomes 35.
                if (batteryState != null) {
                    powerSaving.putExtra("current_temperature", batteryState.temperature / 10);
                }
                startActivity(powerSaving);
                break;
            case R.id.vater_wifiIcon:
                QuickToggles.getInstance(AFApp.getInstance()).toggleWifi();
                break;
            case R.id.vater_bluetoothIcon:
                QuickToggles.getInstance(AFApp.getInstance()).toggleBluetooth();
                break;
            case R.id.vater_brightnessIcon:
                // The icon view is handed to cycleBrightness. Wifi, Bluetooth and ringer clicks
                // rely on stateReceiver to repaint their icons when the system broadcasts the
                // change.
                QuickToggles.getInstance(AFApp.getInstance()).cycleBrightness(vater_brightnessIcon);
                break;
            case R.id.vater_ringIcon:
                QuickToggles.getInstance(AFApp.getInstance()).toggleRingerMode();
                break;
            case R.id.vater_flightModeIcon:
                // Airplane mode is not switched here; the system settings screen opens instead,
                // and ACTION_AIRPLANE_MODE_CHANGED later repaints the icon.
                Intent airModeSetting = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                startActivity(airModeSetting);
                break;
            case R.id.cool_down:
                Intent coolDown = new Intent(context, BatteryCoolingActivity.class);
                startActivity(coolDown);
                break;

        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
    }

    /**
     * Registered for the sticky ACTION_BATTERY_CHANGED, so the last battery intent is delivered
     * right after registration and the gauges fill without waiting for a change.
     */
    private BroadcastReceiver chargeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first battery intent builds the monitor. Later ones reuse the same instance, and
            // update() must run before refresh().
            if (batteryState == null) {
                BatteryFragment.this.batteryState = new BatteryMonitor(context, intent);

            } else {
                BatteryFragment.this.batteryState.update(intent);
                BatteryFragment.this.batteryState.refresh();

            }
            // Whenever Config.chartEnabled is false, each battery intent also sets the shared
            // Config.sortEnabled flag to true.
            if (!Config.chartEnabled) {
                Config.sortEnabled = true;

            }
            updateBatteryUi(batteryState);
        }

    };

    /**
     * Dispatches on the intent action. The repaint methods read current state, so the intent's
     * extras are never used.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() { //广播监听快捷开关
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                refreshWifiIcon();
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // connectivity changes need no icon update
            } else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                refreshRingIcon();
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                refreshBluetoothIcon();
            } else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                refreshFlightModeIcon();
            } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // location provider changes need no icon update
            }
        }
    };

    private void registerReceivers() {
        // Both receivers are registered on the activity rather than the fragment, which is why
        // onDestroy unregisters them through getActivity().
        getActivity().registerReceiver(chargeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.android.charge");
        filter.setPriority(1000);
        getActivity().registerReceiver(stateReceiver, filter);

    }

    /**
     * Returns at once for a null state. The temperature labels are written only when
     * Config.chartEnabled is true.
     */
    private void updateBatteryUi(BatteryMonitor state) {
        if (state == null) {
            return;
        }

        if (Config.chartEnabled) {
            temperature.setText(state.temperature / 10 + "℃");
            temperature2.setText(state.temperature / 10 + "℃");
        }
        // Millivolt-style values are divided by 1000 and rounded to one decimal, e.g. 4123 shows
        // 4.1V.
        voltage.setText(roundToOneDecimal(state.voltage / 1000f) + "V");
        int healthState = state.health;
        // Any health value not listed below leaves the previous text unchanged.
        if (healthState == BatteryManager.BATTERY_HEALTH_DEAD) {
            heath.setText(getString(R.string.dead));
        } else if (healthState == BatteryManager.BATTERY_HEALTH_GOOD) {
            heath.setText(getString(R.string.good));
        } else if (healthState == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            heath.setText(getString(R.string.overheat));
        } else if (healthState == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            heath.setText(getString(R.string.battery_voltage));
        } else if (healthState == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            heath.setText(getString(R.string.failure));
        } else if (healthState == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
            heath.setText(getString(R.string.unknown));
        }

        technology.setText(state.technology);
        int level = state.getLevel();
        // Multiplying before dividing keeps integer precision: 3000 mAh at level 45 gives
        // 3000*45/100 = 1350, shown as 1350/3000mAh.
        capacity.setText((state.getCapacityMah() * level / 100) + "/" + state.getCapacityMah() + "mAh");


        // The call estimate is 60% of getBaseMinutes(), truncated to whole minutes, e.g. 500
        // becomes 300.
        int callMinutes = (int) (state.getBaseMinutes() * 0.6f);
        phone_call.setText(state.getHours(callMinutes) + "h " + state.getMinutes(callMinutes) + "min");
        // Each usage estimate divides the remaining mAh by that activity's rate and splits the
        // result into whole hours and truncated minutes: 1350 / 300 = 4.5 shows 4h 30min. A zero
        // rate skips the update and keeps the previous text.
        if (state.wifiRate != 0) {
            double t = ((double) (state.getCapacityMah() * level / 100)) / state.wifiRate;
            main_wifi.setText(((int) t) + "h " + ((int) (60 * (t - ((int) t)))) + "min ");
        }
        if (state.gpsRate != 0) {
            double t = ((double) (state.getCapacityMah() * level / 100)) / state.gpsRate;
            main_gps.setText(((int) t) + "h " + ((int) (60 * (t - ((int) t)))) + "min ");
        }
        if (state.moviesRate != 0) {
            double t = ((double) (state.getCapacityMah() * level / 100)) / state.moviesRate;
            main_movies.setText(((int) t) + "h " + ((int) (60 * (t - ((int) t)))) + "min ");
        }
        if (state.musicRate != 0) {
            double t = ((double) (state.getCapacityMah() * level / 100)) / state.musicRate;
            main_music.setText(((int) t) + "h " + ((int) (60 * (t - ((int) t)))) + "min ");
        }

        int minutes = state.getTimeMinutes();
        String time = String.format(
                this.getResources().getString(
                        R.string.time_left),
                state.getHours(minutes),
                state.getMinutes(minutes));
        time_left.setText(time);


        if (battery_liquid != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) battery_liquid.getLayoutParams();
            // The top margin moves up by part of dp_6 as the level drops. With dp_6 at 18 px and
            // level 45, it is -18*55/100 = -9, while setScaleY(0.45) shrinks the liquid about the
            // bottom pivot.
            params.topMargin = -getResources().getDimensionPixelSize(R.dimen.dp_6) * (100 - level) / 100;
            battery_liquid.setScaleY(level / 100f);
        }

        if (bubblelayout != null) {
            // Bubbles are cleared and restarted after the layout height is scaled to the level.
            // With dp_140 at 420 px and level 45, the height is 420*45/100 = 189 px.
            bubblelayout.clearBubbles();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bubblelayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_140) * level / 100;
            bubblelayout.setLayoutParams(layoutParams);
            bubblelayout.start();
        }
        if (currentLevel != null) {
            // While charging, the label reads as the level, a percent sign and a dash, followed by
            // the charging string, e.g. 45%- and the text.
            if (state.isCharging()) {
                currentLevel.setText(level + "%-" + getString(R.string.main_charging));
            } else {
                currentLevel.setText(level + "%");
            }
        }


    }

    /**
     * new BigDecimal(float) takes the exact binary value of the float before HALF_UP rounding to
     * one place, so 4.16 gives 4.2 and 4.123 gives 4.1.
     */
    private float roundToOneDecimal(float f) {
        BigDecimal bigDecimal = new BigDecimal(f);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }//四舍五入保留1位小数


    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // The bubble layout is cleared here and started again in onResume.
        if (bubblelayout != null) {
            bubblelayout.clearBubbles();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
        }
        if (bubblelayout != null) {
            bubblelayout.start();
        }
    }

    /**
     * Receivers belong to the activity, so they are removed here. Any exception, such as
     * IllegalArgumentException for a receiver that is not registered, is only printed, so stop() and
     * super.onDestroy() still run.
     */
    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(chargeReceiver);
            getActivity().unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bubblelayout != null) {
            bubblelayout.stop();
        }

        super.onDestroy();
    }

    /**
     * Shows projected values without changing batteryState. hours is added to the remaining time
     * and decreasedTemp is subtracted from the shown temperature, so 90 minutes plus 2 hours gives
     * 210, and 356/10 - 3 shows 32℃. The null checks allow calls before the first battery
     * broadcast or after the views are unbound.
     */
    public void applyTemperatureOffset(int decreasedTemp, int hours) {
        if (batteryState != null && time_left != null) {
            int minutes = batteryState.getTimeMinutes() + hours * 60;
            String time = String.format(
                    this.getResources().getString(
                            R.string.time_left),
                    batteryState.getHours(minutes),
                    batteryState.getMinutes(minutes));
            time_left.setText(time);
        }
        if (batteryState != null) {
            if (temperature != null) {
                // Unlike updateBatteryUi, this writes both temperature labels regardless of
                // Config.chartEnabled.
                temperature.setText(batteryState.temperature / 10 - decreasedTemp + "℃");
            }
            if (temperature2 != null) {
                temperature2.setText(batteryState.temperature / 10 - decreasedTemp + "℃");
            }
        }

    }

}
