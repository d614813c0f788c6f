/*
 * Drives a full start-up and prints the visible text of MainActivity's window to standard output,
 * walking the view tree depth first. It asserts nothing.
 */
package com.welvevik.battery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvevik.battery.myactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (README.md): AFApp with a battery reading and the bound
 * statistics service, the launcher intent into LoadingActivity, then the main looper until
 * MainActivity shows. Prints the screen's name and its texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Host.startApp(null);
        // Gives start-up up to 10000 ms to reach MainActivity.
        Activity screen = Host.runUntil(Host.launch(null), MainActivity.class, 10000);
        // Idles a while longer so the screen can fill its texts before they are printed.
        Host.idle(1500);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view stops the walk there, so its children are never printed, even visible
        // ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
