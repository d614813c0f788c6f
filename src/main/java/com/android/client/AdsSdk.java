/*
 * Static entry point that connects an Android app to ad, analytics, remote-config and payment
 * modules, all driven by one JSON config stored in preferences. initializeWithCallbacks records
 * the activity and listeners, and on first launch logs campaign data from a dynamic link. It then
 * calls setupSdk, which loads the config once and hands each section ("remoteconfig", "ads",
 * "analyse", "payment") to its module. After that, the lifecycle methods forward activity events
 * to the ad facade. Ad and event calls work only once setupSdk has set the application context.
 */
package com.android.client;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.android.common.Logger;
import com.android.common.Prefs;
import com.android.common.StorageUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.kp.analytics.AnalyseFacade;
import com.kp.core.AdsFacade;
import com.kp.core.PaymentModule;
import com.kp.core.RemoteConfig;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsSdk {
    /**
     * Held weakly so that the SDK's static state does not keep a finished activity from being
     * collected; onResume replaces it with the current activity.
     */
    static WeakReference<Activity> activityRef;
    static PaymentModule paymentModule;
    /**
     * setupSdk reads this for the payment listener, so it has to be set before setupSdk runs for
     * that listener to reach the payment module.
     */
    static Callbacks callbacks;
    public static boolean initialized;

    /**
     * Set once by setupSdk. isInitialized checks that it is non-null, and once it is set, later
     * setupSdk calls return at once.
     */
    private static Context appContext;
    /**
     * Parsed config cached by loadConfig; it stays null when the stored string is not valid JSON.
     */
    private static JSONObject config;


    public static void initialize(Activity activity) {
        initializeWithCallbacks(activity, new Callbacks());
    }

    public static void initializeWithCallbacks(final Activity activity, Callbacks listeners) {
        activityRef = new WeakReference<Activity>(activity);
        callbacks = listeners;
        Logger.init(activity, true);
        StorageUtil.init(activity, "android", ".cache");
        // A stored value of 0 or below, including a missing key, means first launch. The timestamp
        // is written before the lookup so the dynamic-link lookup runs on only one launch.
        if (Prefs.getInstance().getLong("FIRST_OPEN", 0L) <= 0) {
            Prefs.getInstance().put("FIRST_OPEN", System.currentTimeMillis());

            // The listeners are registered with the activity, so Play Services removes them when
            // that activity stops, and a late result is dropped.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData data) {
                            handleDynamicLink(data);
                        }

                        public void handleDynamicLink(PendingDynamicLinkData data) {
                            // Any exception while reading the link is logged and caught here, so
                            // it does not propagate out of the callback.
                            try {
                                if (data != null) {
                                    Uri deepLink = data.getLink();
                                    if (deepLink != null) {
                                        // getQueryParameter gives the first value, so a link
                                        // with utm_source=ads gives "ads", and a missing
                                        // parameter gives null and is left out.
                                        String source = deepLink.getQueryParameter("utm_source");
                                        String campaign = deepLink.getQueryParameter("utm_campaign");
                                        String medium = deepLink.getQueryParameter("utm_medium");
                                        Bundle b = new Bundle();
                                        if (source != null) {
                                            b.putString("source", source);
                                        }
                                        if (campaign != null) {
                                            b.putString("campaign", campaign);
                                        }
                                        if (medium != null) {
                                            b.putString("medium", medium);
                                        }
                                        // Both events carry the same bundle, so a link with no utm
                                        // parameters still logs both events with an empty bundle.
                                        FirebaseAnalytics.getInstance(activity).logEvent("campaign_details", b);
                                        FirebaseAnalytics.getInstance(activity).logEvent("app_open", b);
                                    }
                                }
                            } catch (Throwable t) {
                                Logger.log("getDynamicLink:onFailure" + t.getLocalizedMessage());
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Logger.log("getDynamicLink:onFailure" + e.getLocalizedMessage());
                        }
                    });
        }

        // Runs on every call, first launch or not. The application context is passed, so
        // appContext is set from its getApplicationContext().
        setupSdk(activity.getApplicationContext());


        // The init listener is notified even if setupSdk failed, because setupSdk catches and
        // prints all its errors.
        if (callbacks != null) {
            if (callbacks.initListener != null)
                callbacks.initListener.onInitMessage("");
            if (callbacks.initListener != null)
                callbacks.initListener.onInitFinished();
        }
    }//initializeWithCallbacks

    /**
     * The fields are package-private and start as null. initialize() passes an empty instance, so
     * no init listener is called and the payment listener is null.
     */
    public static class Callbacks {
        InitListener initListener;
        PaymentListener paymentListener;
    }


    /**
     * Once appContext is set, a second call returns at once. When it is called without initialize,
     * for example from a Service, it fills in an empty Callbacks and an empty activity reference,
     * and it keeps a Service's own context rather than its application context.
     */
    public static void setupSdk(Context context) {
        try {
            if (appContext != null) {
                return;
            }
            if (callbacks == null) {
                callbacks = new Callbacks();
            }
            if (activityRef == null) {
                activityRef = new WeakReference<Activity>(null);
            }
            if (context instanceof Service) {
                appContext = context;
            } else {
                appContext = context.getApplicationContext();
            }

            StorageUtil.init(context, "android", ".cache");
            StorageUtil.setMode(0);
            // With no stored config, or one that fails to parse, none of the modules below are
            // started, but appContext is already set, so isInitialized still returns true.
            config = loadConfig();

            if (config != null) {
                try {
                    JSONObject remoteConfig = config.optJSONObject("remoteconfig");
                    if (remoteConfig != null) {
                        RemoteConfig.getInstance().setConfig(remoteConfig);
                    }
                    JSONObject adsConfig = config.optJSONObject("ads");
                    if (adsConfig != null) {
                        AdsFacade.getInstance().init(context, adsConfig);
                    }
                    JSONArray analyseConfig = config.optJSONArray("analyse");
                    if (analyseConfig != null) {
                        AnalyseFacade.getInstance().init(context, analyseConfig);
                    }
                    // The payment class is loaded by name at run time. If it is absent or is not a
                    // PaymentModule, the throwable is caught below and paymentModule stays null,
                    // after the sections above have already been applied.
                    paymentModule = (PaymentModule) Class.forName("com.kp.checkout.Payment").asSubclass(PaymentModule.class).newInstance();
                    paymentModule.init(context, config.optJSONObject("payment"), callbacks.paymentListener);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            Logger.log("onCreate!");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onBackground() {

    }

    /**
     * True once setupSdk has set appContext, whether or not the config loaded.
     */
    private static boolean isInitialized() {
        return appContext != null;
    }

    /**
     * onStart, onStop, onPause and onDestroy forward to the ad facade without checking
     * isInitialized.
     */
    public static void onStart() {
        Logger.log("onStart!");
        AdsFacade.getInstance().onStart();
    }

    public static void onStop() {
        Logger.log("onStop!");
        AdsFacade.getInstance().onStop();
    }

    public static void onPause() {
        Logger.log("onPause!");
        AdsFacade.getInstance().onPause();
    }

    public static void trackEvent(String event, String paramsJson) {

    }

    public static void onResume(Activity activity) {
        Logger.log("onResume!");
        // Refreshes the weak reference so that code reading activityRef sees the activity now in
        // front.
        activityRef = new WeakReference<Activity>(activity);
        StorageUtil.setActivity(activity);
        // Replaces the activity's transition with a fade on each resume.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        AdsFacade.getInstance().onResume(activity);
        AnalyseFacade.getInstance().onResume(activity);
        com.kp.lifecycle.ResumeTracker.onResume(appContext);
    }

    public static void onLowMemory() {

    }

    public static void onTrimMemory() {

    }

    public static void onDestroy() {
        Logger.log("onDestroy!");
        AdsFacade.getInstance().onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onActivityResult!");
        AdsFacade.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null before setup; otherwise it asks the facade for the "default" banner.
     */
    public static View getBannerView(String placementKey) {
        if (!isInitialized()) {
            return null;
        }

        return AdsFacade.getInstance().getBanner("default");
    }

    /**
     * Before setup, the listener is told at once that no ad is available; a null listener is
     * skipped.
     */
    public static void showAd(String placementKey, final AdListener callbacks) {
        if (isInitialized()) {
            AdsFacade.getInstance().showAd("default", callbacks);
        } else if (callbacks != null) {
            callbacks.onAdUnavailable();
        }
    }

    public static void showDefaultAd(String placementKey) {
        // With a null listener, nothing reports whether the ad was shown or unavailable.
        showAd(placementKey, null);
    }

    /**
     * Calls made before setup are dropped, not queued.
     */
    public static void logEvent2(String id, String name, String category, int value) {
        if (isInitialized()) {
            AnalyseFacade.getInstance().logEvent(id, name, category, value);
        }
    }

    public static void logEventName(String event) {
        if (isInitialized()) {
            AnalyseFacade.getInstance().logEvent(event);
        }
    }

    public static void flushCache() {
        StorageUtil.flush();
    }

    /**
     * Returns the "data" section as a JSON string, or "{}" when there is no config or no such
     * section.
     */
    public static String getData() {
        if (config != null) {
            JSONObject data = config.optJSONObject("data");
            if (data != null) {
                return data.toString();
            }
        }
        return "{}";
    }

    /**
     * The parse result is cached in config, so the stored string is read only until it parses; a
     * failed parse is retried on the next call.
     */
    public static JSONObject loadConfig() {
        if (config == null) {
            String str = Prefs.getInstance().getString("cf", true, false);
            try {
                config = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * Asks the remote-config singleton directly, with no initialization check; it holds the
     * "remoteconfig" section only after setupSdk has applied it.
     */
    public static boolean isRemoteEnabled(String key) {
        return RemoteConfig.getInstance().getBoolean(key);
    }
}
