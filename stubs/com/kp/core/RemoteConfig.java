package com.kp.core;

import org.json.JSONObject;

/**
 * Stand-in for the ads SDK's remote config (not served by any registry): answers from the
 * "remoteconfig" section that AdsSdk hands to setConfig.
 */
public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();
    private JSONObject config = new JSONObject();

    public static RemoteConfig getInstance() {
        return instance;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /** False when the key is absent. */
    public boolean getBoolean(String key) {
        return config.optBoolean(key, false);
    }
}
