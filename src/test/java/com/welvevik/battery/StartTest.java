/*
 * Covers the path from the app's start to the home screen: the splash animation and its hand-off,
 * a font chosen by file name, the services the start runs according to the charge-saver
 * preferences, and how a campaign link and the config's ads section reach analytics and the
 * banner. Each case calls Host.startApp, some of them twice, with a cached config. It reads the
 * results back from shared preferences, from the shadow application's started and stopped
 * services, and from the FirebaseAnalytics log tag.
 */
package com.welvevik.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;

import com.android.client.AdsSdk;
import com.android.module.charge.service.BatteryListenerService;
import com.android.module.charge.util.PreferenceHelper;
import com.welvevik.battery.myactivity.LoadingActivity;
import com.welvevik.battery.myactivity.MainActivity;
import com.welvevik.battery.myview.MyTextView;
import com.welvevik.battery.saver.R;
import com.welvevik.battery.service.PowerStatisticsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1, 2 and 14: the splash, the app's start and the ads SDK behind it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashSlidesInThenOpensHomeWithoutCachedConfig() {
        Host.startApp(null);
        Activity splash = Host.launch(null);
        assertTrue(splash instanceof LoadingActivity);
        // The splash must hand over within 2 s of looper time, and its views must end at zero
        // offset, showing that the slide-in finished.
        Host.runUntil(splash, MainActivity.class, 2000);
        assertEquals(0f, splash.findViewById(R.id.icon).getTranslationX(), 0.5f);
        assertEquals(0f, splash.findViewById(R.id.title).getTranslationX(), 0.5f);
        assertEquals(0f, splash.findViewById(R.id.subTitle).getTranslationY(), 0.5f);
        assertTrue(splash.isFinishing());
        // With no cached config the SDK's data is an empty JSON object.
        assertEquals("{}", AdsSdk.getData());
    }

    @Test
    public void splashLeftBeforeItsAnimationEndsOpensNothingAndItsTextTakesAFontByName() {
        Host.startApp(null);
        // The splash is only created and then destroyed before it resumes, so after 2 s of looper
        // time nothing may have been started.
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).create();
        MyTextView text = new MyTextView(splash.get());
        // The font is chosen by its asset file name, and the result must differ from the default
        // typeface.
        text.setTypeface("CENTURYGOTHIC_GDI.TTF");
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        splash.destroy();
        Host.idle(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void appStartFlagsUpdateAndRunsServicesBySwitches() {
        // Saved before startApp so that the start reads it. Version 99 flags an update, starts
        // both services and binds one.
        PreferenceHelper.saveValue(Host.app(), "battery_charge_saver", "_ChargeSaver_ab", true);
        Host.startApp("{\"data\":{\"version\":99}}");
        assertTrue(Host.app().getSharedPreferences("battery", Context.MODE_PRIVATE).getBoolean("isAppUpdate", false));
        assertEquals(Arrays.asList(PowerStatisticsService.class.getName(), BatteryListenerService.class.getName()), startedServices());
        assertFalse(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());

        // With _ChargeSaver_ off, the second start stops the listener service and starts only
        // PowerStatisticsService, while version 1 stores isAppUpdate as false.
        PreferenceHelper.saveValue(Host.app(), "battery_charge_saver", "_ChargeSaver_", false);
        Host.startApp("{\"data\":{\"version\":1}}");
        assertFalse(Host.app().getSharedPreferences("battery", Context.MODE_PRIVATE).getBoolean("isAppUpdate", true));
        assertEquals(Arrays.asList(PowerStatisticsService.class.getName()), startedServices());
        assertEquals(BatteryListenerService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void campaignLinkIsLoggedOnceAndBannerFollowsAdsSection() {
        Host.startApp("{\"data\":{\"version\":1},\"ads\":{}}");
        // Only the link's data reaches the launch intent; its utm parameters become one
        // campaign_details event.
        Host.launch(new Intent().setData(Uri.parse("https://example.com/open?utm_source=ads&utm_medium=cpc")));
        Host.idle(100);
        assertEquals(1, events("campaign_details {medium=cpc, source=ads}"));
        assertTrue(AdsSdk.getBannerView("bottom_banner") != null);

        // Opening the same link again must not log a second event.
        Host.launch(new Intent().setData(Uri.parse("https://example.com/open?utm_source=ads&utm_medium=cpc")));
        Host.idle(100);
        assertEquals(1, events("campaign_details {medium=cpc, source=ads}"));

        // A config without an ads section leaves no banner view.
        Host.startApp("{\"data\":{\"version\":1}}");
        assertEquals(null, AdsSdk.getBannerView("bottom_banner"));
    }

    /** Each service that the app started, once. */
    static List<String> startedServices() {
        // Keeps the order of starts and drops repeats, so a service started twice is listed once.
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(Host.app()).getAllStartedServices()) {
            if (!names.contains(intent.getComponent().getClassName())) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    private static int events(String message) {
        int count = 0;
        // Counts the log lines under the FirebaseAnalytics tag whose message matches exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }
}
