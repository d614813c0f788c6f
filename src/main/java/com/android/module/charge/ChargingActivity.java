/*
 * Full-screen activity that shows a charging view and keeps it updated from battery broadcasts.
 * The receiver is registered in onResume and removed in onPause, so updates arrive only while the
 * screen is in front. Each broadcast passes through onBatteryChanged into a BatteryMonitor and
 * then into the view. Unlocking, pressing Back, or leaving via Home all finish the activity with
 * the exit animation.
 */
package com.android.module.charge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.module.charge.battery.BatteryMonitor;
import com.android.module.charge.view.ChargeScreenView;

public class ChargingActivity extends Activity {
    private ChargeScreenView screenView;
    private BatteryMonitor batteryMonitor;
    
    /**
     * Also checks the action, so only battery-change intents reach onBatteryChanged.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (TextUtils.equals(Intent.ACTION_BATTERY_CHANGED, action)) {
				onBatteryChanged(intent);
			}
		}
	};
	


	/**
	 * The transition call follows finish() so that the exit animation replaces the default one.
	 */
	private void finishCharging() {
		finish();
		overridePendingTransition(R.anim.charge_exit, R.anim.charge_exit);
	}

	@Override
	protected void onUserLeaveHint() {
		finishCharging();
	}

	@Override
	public void onBackPressed() {
		finishCharging();
	}
	
	/**
	 * API 12 to 18 only hide the status bar. API 19 and up also hide the navigation bar, and
	 * immersive-sticky lets a swipe show the bars briefly before they hide again.
	 */
	protected void applyFullscreen(){
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
				View v = this.getWindow().getDecorView();
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				View decorView = getWindow().getDecorView();
				int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						// Hide navigation bar
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				decorView.setSystemUiVisibility(uiOptions);
			}
		}catch (Exception e){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			e.printStackTrace();
			Log.e("chfq", "==" + e.getMessage());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		
		screenView = (ChargeScreenView) LayoutInflater.from(this).inflate(R.layout.charge_saver, null);
		setContentView(screenView);

		screenView.setUnlockListener(new ChargeScreenView.UnlockListener() {
			@Override
			public void onUnlock() {
				finishCharging();
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		try {
			applyFullscreen();
		}catch (Exception e){
			e.printStackTrace();
		}

		try {
			// The battery-change broadcast is sticky, so registering delivers the current state at
			// once, which creates the monitor before any real change.
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}catch (Exception e){
			e.printStackTrace();
			Log.e("chfq", "=2="+e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(batteryReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The first intent builds the monitor from its data; later intents update it in place and
	 * refresh it before the view reads it.
	 */
	public void onBatteryChanged(Intent intent) {
		if(batteryMonitor == null) {
			batteryMonitor = new BatteryMonitor(this,intent);
		} else {
			batteryMonitor.update(intent);
			batteryMonitor.refresh();
		}
		if(screenView != null) {
			screenView.updateBattery(batteryMonitor);
		}
	}
}
