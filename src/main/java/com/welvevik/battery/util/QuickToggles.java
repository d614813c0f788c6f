/*
 * Reads and flips device switches: Wi-Fi, Bluetooth, screen brightness and ringer mode, and reads
 * airplane mode. One shared instance caches system service handles on first use and keeps the
 * context from the first getInstance call. Brightness cycles through low, half, full and automatic
 * steps. Before a brightness or ringer change, it checks for write-settings or notification-policy
 * access. When that access is missing, it opens the matching settings screen and does nothing
 * else.
 */
package com.welvevik.battery.util;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import com.welvevik.battery.saver.R;

public class QuickToggles {
	private Context context;
	private static QuickToggles instance;
	private WifiManager wifiManager;
	private BluetoothAdapter bluetoothAdapter;
	private AudioManager audioManager;

	public static QuickToggles getInstance(Context context) {
		if (instance == null) {
			instance = new QuickToggles(context);
		}
		return instance;
	}

	private QuickToggles(Context context) {
		this.context = context;
	}

	public boolean isWifiEnabled() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		return wifiManager.isWifiEnabled();
	}

	public void toggleWifi() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		if (isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		} else {
			wifiManager.setWifiEnabled(true);
		}
	}

	public boolean isBluetoothEnabled() {
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (bluetoothAdapter == null) {
			return false;
		}
		// Turning on counts as enabled and turning off as disabled, so a toggle pressed
		// mid-transition reverses the change in progress.
		switch (bluetoothAdapter.getState()) {
			case BluetoothAdapter.STATE_ON:
			case BluetoothAdapter.STATE_TURNING_ON:
				return true;
			case BluetoothAdapter.STATE_TURNING_OFF:
			case BluetoothAdapter.STATE_OFF:
			default:
				return false;
		}
	}

	/**
	 * The adapter is only looked up in isBluetoothEnabled, so a toggle made before any state check
	 * does nothing.
	 */
	public void toggleBluetooth() {
		if (bluetoothAdapter == null) {
			return;
		}
		if (isBluetoothEnabled()) {
			bluetoothAdapter.disable();
		} else {
			bluetoothAdapter.enable();
		}
	}

	/**
	 * Maps the stored level onto the three steps cycleBrightness uses. Levels 1 to 10 give 10, 11
	 * to 127 give 127, and anything else, including 0 or a missing value read as -1, gives 255.
	 * Automatic mode or a read failure leaves 0.
	 */
	public int getBrightness() {
		final ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return 0;
		}
		int brightness = 0;
		try {
			final boolean auto = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			if (!auto) {
				final int value = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
				if (value > 0 && value <= 10) {
					brightness = 10;
				} else if (value > 10 && value <= 127) {
					brightness = 127;
				} else {
					brightness = 255;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return brightness;
	}

	public void cycleBrightness(final ImageView img) {
		// From Android 6 on, writing system settings needs the user's approval. Without it, open
		// the approval screen for this package and stop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(context)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
		ContentResolver resolver = context.getContentResolver();
		try {
			boolean auto = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			int mode = 0;
			if (!auto) {
				int value = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
				if (value > 0 && value <= 10) {
					mode = 10;
				} else if (value > 10 && value <= 127) {
					mode = 127;
				} else {
					mode = 255;
				}
			}
			// Each step writes a level just inside the next bucket, so the next read lands one
			// step further. Automatic (0) becomes manual at 9, 10 becomes 126, 127 becomes 254,
			// and 255 becomes 63 with automatic mode.
			switch (mode) {
				case 0:
					mode = 9;
					Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					img.setImageResource(R.mipmap.vater_brightnesslow);
					break;
				case 10:
					mode = 126;
					img.setImageResource(R.mipmap.vater_brightnesshalf);
					break;
				case 127:
					mode = 254;
					img.setImageResource(R.mipmap.vater_brightnessall);
					break;
				case 255:
					mode = 63;
					Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					img.setImageResource(R.mipmap.vater_brightnessauto);
					break;
				case -1:
					mode = 63;
					break;
			}
			// The level is written after any mode change, so switching to manual in the first case
			// takes effect at level 9.
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, mode);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean isAirplaneModeOn() {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	public boolean isRingerModeNormal() {
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public void toggleRingerMode() {
		if (!checkNotificationPolicy(context)) {
			return;
		}
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		// Silent or vibrate both go to normal, and normal goes to vibrate, so silent is never
		// chosen here.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}
	}

	private boolean checkNotificationPolicy(Context context) {
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 7 on, without notification policy access, open the screen to grant it and
		// report false so the caller skips the change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (!notificationManager.isNotificationPolicyAccessGranted()) {
				context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return false;
			}
		}
		return true;
	}
}
