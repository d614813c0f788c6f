/*
 * Drives the power-saving and cooling screens end to end under Robolectric and checks the result
 * screen that each one opens. The screens are reached from the home screen's battery tab or built
 * directly. Every case starts with Host.startApp, which sends a 45 % battery at 36.7 ℃. Host.idle
 * then moves the main looper, and Host.sleep gives real time to the app's own threads, so both
 * posted work and background work advance. Each case ends with playOut so that the result screen's
 * animation finishes inside that case.
 */
package com.welvevik.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welvevik.battery.myactivity.BatteryCoolingActivity;
import com.welvevik.battery.myactivity.MainActivity;
import com.welvevik.battery.myactivity.PowerSavingActivity;
import com.welvevik.battery.myactivity.SuccessActivity;
import com.welvevik.battery.myfragment.BatteryFragment;
import com.welvevik.battery.saver.R;
import com.welvevik.battery.util.UsageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

/** Jobs 7, 8 and 9: power saving, cooling, and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class FlowsTest {
    @Test
    public void optimizeCountsToFullThenShowsSavedTimeAndTemperature() {
        // A null config leaves no cached ads config, so the screens read the default reading of 45
        // % and 367 tenths of a degree.
        Host.startApp(null);
        MainActivity main = Host.home();
        Host.tab(main, BatteryFragment.class).findViewById(R.id.optimize).performClick();
        // The click only records the started intent on the shadow; Host.start builds the activity
        // that the intent names, as the system would.
        Activity saving = Host.start(shadowOf(main).getNextStartedActivity());
        assertTrue(saving instanceof PowerSavingActivity);
        assertEquals("Power saving", ((TextView) saving.findViewById(R.id.title_name)).getText().toString());

        // Forty seconds of looper time leave room for the count to run to 100 %. runUntil follows
        // the screens that the power-saving screen starts, and its cast fails the test if the
        // limit passes before a SuccessActivity appears.
        SuccessActivity success = Host.runUntil(saving, SuccessActivity.class, 40000);
        assertEquals("100%", ((TextView) saving.findViewById(R.id.power_completion_degree)).getText().toString());
        // The usage list sets the bounds for savedTime: one to three minutes per listed app, so 4
        // apps allow 4 to 12.
        int apps = UsageProvider.getInstance(main).getAppUsageList().size();
        int savedTime = success.getIntent().getIntExtra("savedTime", -1);
        assertTrue(savedTime >= apps && savedTime <= 3 * apps);
        // Minutes are split into hours and remainder: 75 shows as "1h 15min" and 5 as "0h 5min".
        assertEquals(savedTime / 60 + "h " + savedTime % 60 + "min", Host.text(success.getWindow().getDecorView(), R.id.success_ok));
        CharSequence desc = ((TextView) success.findViewById(R.id.success_desc)).getText();
        // Only the first foreground span is checked; it must colour part of the description red.
        ForegroundColorSpan red = ((Spanned) desc).getSpans(0, desc.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#cc0d0d"), red.getForegroundColor());
        // The red span must cover exactly "36", the whole degrees of the 367 tenths that startApp
        // sends.
        assertEquals("36", desc.subSequence(((Spanned) desc).getSpanStart(red), ((Spanned) desc).getSpanEnd(red)).toString());
        playOut(success);
    }

    @Test
    public void coolingAndSavingGoOnAfterAPause() {
        Host.startApp(null);
        // setup takes the screen through create, start and resume, with no home screen in front,
        // so only the cooling screen's own timers run.
        ActivityController<BatteryCoolingActivity> cooling = Robolectric.buildActivity(BatteryCoolingActivity.class).setup();
        // While the screen is paused, four seconds of looper time pass and no next screen may be
        // started in them.
        cooling.pause();
        Host.idle(4000);
        assertNull(shadowOf(cooling.get()).getNextStartedActivity());
        cooling.resume();
        View bubbles = cooling.get().findViewById(R.id.bubblelayout);
        // Drawing the bubble layout into an offscreen 320×400 bitmap twice, 1.2 s of real time
        // apart, runs its time-based draw path over a real interval.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        bubbles.draw(canvas);
        Host.sleep(1200);
        bubbles.draw(canvas);
        playOut(Host.runUntil(cooling.get(), SuccessActivity.class, 4000));

        // The power-saving screen is also built directly. The sleeps give its background work real
        // time, and the idles let posted updates reach the count text.
        ActivityController<PowerSavingActivity> saving = Robolectric.buildActivity(PowerSavingActivity.class).setup();
        Host.sleep(600);
        Host.idle(100);
        saving.pause();
        Host.sleep(50);
        Host.idle(100);
        TextView count = saving.get().findViewById(R.id.power_completion_degree);
        // The count read just after the pause must stay the same over another 600 ms of real time
        // and 100 ms of looper time.
        CharSequence paused = count.getText();
        Host.sleep(600);
        Host.idle(100);
        assertEquals(paused, count.getText());
        saving.resume();
        // After resume the count must carry on to 100 % and open the result screen.
        playOut(Host.runUntil(saving.get(), SuccessActivity.class, 40000));
        assertEquals("100%", count.getText().toString());
    }

    @Test
    public void coolDownRunsThenResultOpensOtherModeAndBackLowersHomeReadings() {
        Host.startApp(null);
        MainActivity main = Host.home();
        View tab = Host.tab(main, BatteryFragment.class);
        // The time left is read before cooling so that it can be compared in minutes afterwards.
        String timeLeft = Host.text(tab, R.id.time_left);
        tab.findViewById(R.id.cool_down).performClick();
        Activity cooling = Host.start(shadowOf(main).getNextStartedActivity());
        assertTrue(cooling instanceof BatteryCoolingActivity);

        SuccessActivity success = Host.runUntil(cooling, SuccessActivity.class, 4000);
        playOut(success);
        // By now the cooling screen has finished itself after opening the result screen.
        assertTrue(cooling.isFinishing());
        int degrees = success.getIntent().getIntExtra("coolingDegrees", 0);
        // coolingDegrees lies in 1..5 and is shown with a ℃ sign, so 3 shows as "3℃".
        assertTrue(degrees >= 1 && degrees <= 5);
        assertEquals(degrees + "℃", Host.text(success.getWindow().getDecorView(), R.id.success_ok));
        assertEquals("Battery cooling", Host.text(success.getWindow().getDecorView(), R.id.title_name));

        // The result screen offers the other mode: after cooling it opens power saving and passes
        // the same degrees on.
        success.findViewById(R.id.success_item).performClick();
        Intent other = shadowOf(success).getNextStartedActivity();
        assertEquals(PowerSavingActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(degrees, other.getIntExtra("coolingDegrees", 0));

        // Back starts the home screen. The test delivers that intent to the existing MainActivity
        // as a new intent, with savedTime 2 added.
        success.onBackPressed();
        Intent home = shadowOf(success).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        home.putExtra("savedTime", 2);
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, home);
        // The temperature must drop from 36 by the cooled degrees, and savedTime 2 must add 120
        // minutes to the time left, so "1h 48min" would become "3h 48min".
        assertEquals(36 - degrees + "℃", Host.text(tab, R.id.temperature));
        assertEquals(Host.minutes(timeLeft) + 120, Host.minutes(Host.text(tab, R.id.time_left)));
    }

    /**
     * Waits for the result screen's animation to load on its background thread and play out, so
     * that its frames, each of which moves the main looper's clock, run in no later case's idles.
     */
    private static void playOut(SuccessActivity success) {
        LottieAnimationView lottie = success.findViewById(R.id.success_lottie);
        // Polls in rounds of 50 ms real time and 50 ms looper time until the composition has
        // loaded and stopped. It gives up after 100 rounds, and the assert that follows then
        // fails.
        for (int waited = 0; (lottie.getComposition() == null || lottie.isAnimating()) && waited < 5000; waited += 50) {
            Host.sleep(50);
            Host.idle(50);
        }
        assertTrue(lottie.getComposition() != null && !lottie.isAnimating());
    }
}
