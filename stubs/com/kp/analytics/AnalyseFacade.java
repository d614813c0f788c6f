package com.kp.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

/**
 * Stand-in for the ads SDK's analytics (not served by any registry; analytics are not rebuilt):
 * writes each event to the Android log.
 */
public class AnalyseFacade {
    private static final String TAG = "AnalyseFacade";
    private static final AnalyseFacade instance = new AnalyseFacade();

    public static AnalyseFacade getInstance() {
        return instance;
    }

    public void init(Context context, JSONArray config) {
        Log.i(TAG, "init " + config);
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getLocalClassName());
    }

    public void logEvent(String id, String name, String category, int value) {
        Log.i(TAG, id + " " + name + " " + category + " " + value);
    }

    public void logEvent(String event) {
        Log.i(TAG, event);
    }
}
