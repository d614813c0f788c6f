package com.kp.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.client.AdListener;
import com.android.common.Logger;

import org.json.JSONObject;

/**
 * Stand-in for the ads SDK's ad networks (not served by any registry; ads are not rebuilt). Once
 * init got an "ads" section, a banner is a plain labelled view; a full-screen ad is never
 * available.
 */
public class AdsFacade {
    private static final AdsFacade instance = new AdsFacade();
    private Context context;

    public static AdsFacade getInstance() {
        return instance;
    }

    public void init(Context context, JSONObject adsConfig) {
        this.context = context;
        Logger.log("ads init " + adsConfig);
    }

    public View getBanner(String placement) {
        if (context == null) {
            return null;
        }
        TextView banner = new TextView(context);
        banner.setText("AD " + placement);
        return banner;
    }

    public void showAd(String placement, AdListener listener) {
        Logger.log("ad unavailable: " + placement);
        if (listener != null) {
            listener.onAdUnavailable();
        }
    }

    public void onStart() {
        Logger.log("ads onStart");
    }

    public void onStop() {
        Logger.log("ads onStop");
    }

    public void onPause() {
        Logger.log("ads onPause");
    }

    public void onResume(Activity activity) {
        Logger.log("ads onResume " + activity.getLocalClassName());
    }

    public void onDestroy() {
        Logger.log("ads onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("ads onActivityResult " + requestCode + " " + resultCode);
    }
}
