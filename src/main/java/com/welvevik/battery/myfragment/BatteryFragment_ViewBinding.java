/*
 * Connects BatteryFragment's view fields to the inflated layout and later releases them. The
 * constructor, run through ButterKnife.bind, looks up each view by id in source and assigns it to
 * the matching target field. unbind sets every field back to null and drops the target, so a
 * second unbind throws. The quoted field names appear in the error raised when a required view is
 * missing or has another type.
 */
package com.welvevik.battery.myfragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.module.charge.view.BubbleLayout2;
import com.welvevik.battery.saver.R;

/**
 * View bindings for {@link BatteryFragment}.
 */
public class BatteryFragment_ViewBinding<T extends BatteryFragment> implements Unbinder {
  /**
   * Set only between construction and unbind; null marks the bindings as already cleared.
   */
  protected T target;

  @UiThread
  public BatteryFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws instead of returning null when the id is absent or the view
    // cannot be cast. After binding, all 22 fields are therefore non-null, and the layout must
    // contain every one of these ids.
    target.battery_liquid =
        Utils.findRequiredViewAsType(source, R.id.battery_liquid, "field 'battery_liquid'", ImageView.class);
    target.bubblelayout =
        Utils.findRequiredViewAsType(source, R.id.bubblelayout, "field 'bubblelayout'", BubbleLayout2.class);
    target.currentLevel =
        Utils.findRequiredViewAsType(source, R.id.currentLevel, "field 'currentLevel'", TextView.class);
    target.time_left = Utils.findRequiredViewAsType(source, R.id.time_left, "field 'time_left'", TextView.class);
    target.optimize = Utils.findRequiredViewAsType(source, R.id.optimize, "field 'optimize'", TextView.class);
    target.temperature = Utils.findRequiredViewAsType(source, R.id.temperature, "field 'temperature'", TextView.class);
    target.cool_down = Utils.findRequiredViewAsType(source, R.id.cool_down, "field 'cool_down'", TextView.class);
    target.vater_wifiIcon =
        Utils.findRequiredViewAsType(source, R.id.vater_wifiIcon, "field 'vater_wifiIcon'", ImageView.class);
    target.vater_bluetoothIcon =
        Utils.findRequiredViewAsType(source, R.id.vater_bluetoothIcon, "field 'vater_bluetoothIcon'", ImageView.class);
    target.vater_brightnessIcon =
        Utils.findRequiredViewAsType(source, R.id.vater_brightnessIcon, "field 'vater_brightnessIcon'", ImageView.class);
    target.vater_ringIcon =
        Utils.findRequiredViewAsType(source, R.id.vater_ringIcon, "field 'vater_ringIcon'", ImageView.class);
    target.vater_flightModeIcon =
        Utils.findRequiredViewAsType(source, R.id.vater_flightModeIcon, "field 'vater_flightModeIcon'", ImageView.class);
    target.heath = Utils.findRequiredViewAsType(source, R.id.heath, "field 'heath'", TextView.class);
    target.temperature2 =
        Utils.findRequiredViewAsType(source, R.id.temperature2, "field 'temperature2'", TextView.class);
    target.voltage = Utils.findRequiredViewAsType(source, R.id.voltage, "field 'voltage'", TextView.class);
    target.technology = Utils.findRequiredViewAsType(source, R.id.technology, "field 'technology'", TextView.class);
    target.capacity = Utils.findRequiredViewAsType(source, R.id.capacity, "field 'capacity'", TextView.class);
    target.phone_call = Utils.findRequiredViewAsType(source, R.id.phone_call, "field 'phone_call'", TextView.class);
    target.main_wifi = Utils.findRequiredViewAsType(source, R.id.main_wifi, "field 'main_wifi'", TextView.class);
    target.main_movies = Utils.findRequiredViewAsType(source, R.id.main_movies, "field 'main_movies'", TextView.class);
    target.main_music = Utils.findRequiredViewAsType(source, R.id.main_music, "field 'main_music'", TextView.class);
    target.main_gps = Utils.findRequiredViewAsType(source, R.id.main_gps, "field 'main_gps'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy is checked first, so clearing twice fails fast with a clear message.
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // After these lines BatteryFragment's view fields are null, so any code there that may run
    // after unbinding must check them, as onPause and applyTemperatureOffset do.
    target.battery_liquid = null;
    target.bubblelayout = null;
    target.currentLevel = null;
    target.time_left = null;
    target.optimize = null;
    target.temperature = null;
    target.cool_down = null;
    target.vater_wifiIcon = null;
    target.vater_bluetoothIcon = null;
    target.vater_brightnessIcon = null;
    target.vater_ringIcon = null;
    target.vater_flightModeIcon = null;
    target.heath = null;
    target.temperature2 = null;
    target.voltage = null;
    target.technology = null;
    target.capacity = null;
    target.phone_call = null;
    target.main_wifi = null;
    target.main_movies = null;
    target.main_music = null;
    target.main_gps = null;

    // Clearing target last makes any later unbind hit the exception above.
    this.target = null;
  }
}
