package com.kp.lifecycle;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ads SDK's resume tracker (not served by any registry): logs each resume.
 */
public class ResumeTracker {
    public static void onResume(Context context) {
        Log.i("ResumeTracker", "resume " + (context == null ? null : context.getPackageName()));
    }
}
