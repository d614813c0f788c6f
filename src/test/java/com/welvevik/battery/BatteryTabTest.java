/*
 * Starts the app, opens the BatteryFragment tab on MainActivity and checks two things. Its texts
 * must follow battery broadcasts. Each quick toggle must change system state, or open the settings
 * screen that grants it, and update its icon only after the matching broadcast arrives. Every
 * broadcast is followed by idling the looper so receivers run before the asserts.
 */
package com.welvevik.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.welvevik.battery.myactivity.MainActivity;
import com.welvevik.battery.myfragment.BatteryFragment;
import com.welvevik.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** Jobs 5 and 6: the battery tab's readings and its quick toggles. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTabTest {
    @Test
    public void batteryTabShowsEachBroadcast() {
        Host.startApp(null);
        View tab = Host.tab(Host.home(), BatteryFragment.class);
        // Reads the battery reading that Host.startApp supplies.
        assertEquals("45%", Host.text(tab, R.id.currentLevel));
        assertEquals("36℃", Host.text(tab, R.id.temperature));
        assertEquals("36℃", Host.text(tab, R.id.temperature2));
        assertEquals("4.1V", Host.text(tab, R.id.voltage));
        assertEquals("Good", Host.text(tab, R.id.heath));
        assertEquals("Li-ion", Host.text(tab, R.id.technology));
        // Only the shape is fixed, since the capacity depends on the device profile or its
        // fallback.
        assertTrue(Host.text(tab, R.id.capacity).matches("\\d+/\\d+mAh"));
        int bubbleArea = Host.app().getResources().getDimensionPixelSize(R.dimen.dp_140);
        // The bubble's height is the dp_140 area scaled by the level, here 45 of 100.
        assertEquals(bubbleArea * 45 / 100, tab.findViewById(R.id.bubblelayout).getLayoutParams().height);
        assertTrue(Host.text(tab, R.id.time_left).matches("Time left: \\d+h \\d+min"));
        for (int id : new int[]{R.id.phone_call, R.id.main_wifi, R.id.main_movies, R.id.main_music, R.id.main_gps}) {
            // The trailing space is optional, so both spellings of the rows pass.
            assertTrue(Host.text(tab, id).matches("\\d+h \\d+min ?"));
        }

        // Sticky, like the platform's own battery broadcast.
        Host.app().sendStickyBroadcast(Host.battery(80, 412, 4380, true));
        Host.idle(100);
        // Charging adds a "-charging" suffix to the level text.
        assertEquals("80%-charging", Host.text(tab, R.id.currentLevel));
        assertEquals("41℃", Host.text(tab, R.id.temperature));
        // 412 tenths show as 41℃ and 4380 mV as 4.4V, so voltage goes to one decimal.
        assertEquals("4.4V", Host.text(tab, R.id.voltage));
        assertEquals(bubbleArea * 80 / 100, tab.findViewById(R.id.bubblelayout).getLayoutParams().height);
    }

    @Test
    public void wifiBluetoothAndAirplaneTogglesFollowTheirState() {
        Host.startApp(null);
        MainActivity main = Host.home();
        View tab = Host.tab(main, BatteryFragment.class);
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        // The starting state is read rather than assumed, so the test holds either way.
        boolean wifiOn = wifi.isWifiEnabled();
        tab.findViewById(R.id.vater_wifiIcon).performClick();
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        // The icon changes only once the state broadcast arrives, not on the click itself.
        Host.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        Host.idle(100);
        assertIcon(wifiOn ? R.mipmap.vater_wifioff : R.mipmap.vater_wifion, tab, R.id.vater_wifiIcon);

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOn = bluetooth.isEnabled();
        tab.findViewById(R.id.vater_bluetoothIcon).performClick();
        assertEquals(!bluetoothOn, bluetooth.isEnabled());
        Host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        Host.idle(100);
        assertIcon(bluetoothOn ? R.mipmap.vater_bluetoothoff : R.mipmap.vater_bluetoothon, tab, R.id.vater_bluetoothIcon);

        tab.findViewById(R.id.vater_flightModeIcon).performClick();
        // Airplane mode isn't switched by the app; the tap opens its settings screen instead.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Stands in for the user's change in settings, after which the broadcast updates the icon.
        ShadowSettings.setAirplaneMode(true);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        Host.idle(100);
        assertIcon(R.mipmap.vater_airon, tab, R.id.vater_flightModeIcon);
    }

    @Test
    public void brightnessAndRingerAskForTheirGrantThenCycle() {
        Host.startApp(null);
        MainActivity main = Host.home();
        View tab = Host.tab(main, BatteryFragment.class);
        AppOpsManager appOps = (AppOpsManager) Host.app().getSystemService(Context.APP_OPS_SERVICE);
        // Denies WRITE_SETTINGS, so the tap must open the grant screen and leave the icon on auto.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), Host.app().getPackageName(), AppOpsManager.MODE_ERRORED);
        assertIcon(R.mipmap.vater_brightnessauto, tab, R.id.vater_brightnessIcon);
        tab.findViewById(R.id.vater_brightnessIcon).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertIcon(R.mipmap.vater_brightnessauto, tab, R.id.vater_brightnessIcon);

        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), Host.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once allowed, each tap advances low, half, full, auto, and the last step also sets
        // automatic brightness mode.
        int[] icons = {R.mipmap.vater_brightnesslow, R.mipmap.vater_brightnesshalf, R.mipmap.vater_brightnessall, R.mipmap.vater_brightnessauto};
        for (int icon : icons) {
            tab.findViewById(R.id.vater_brightnessIcon).performClick();
            assertIcon(icon, tab, R.id.vater_brightnessIcon);
        }
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without notification policy access, the ringer tap opens that grant screen and the mode
        // stays normal.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        tab.findViewById(R.id.vater_ringIcon).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        tab.findViewById(R.id.vater_ringIcon).performClick();
        // With access, normal goes to vibrate, which shows as the ringoff icon after the
        // broadcast; the next tap returns to normal.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        Host.app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        Host.idle(100);
        assertIcon(R.mipmap.vater_ringoff, tab, R.id.vater_ringIcon);
        tab.findViewById(R.id.vater_ringIcon).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    static void assertIcon(int expected, View root, int id) {
        // Compares the resource id the drawable was created from, which the Robolectric shadow
        // records.
        assertEquals(expected, shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId());
    }
}
