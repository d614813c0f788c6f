package com.kp.core;

import android.content.Context;

import com.android.client.PaymentListener;

import org.json.JSONObject;

/**
 * Stand-in for the ads SDK's payment module type (not served by any registry). AdsSdk loads its
 * implementation by name from com.kp.checkout.Payment, which is not part of this app, so payment
 * stays off.
 */
public interface PaymentModule {
    void init(Context context, JSONObject config, PaymentListener listener);
}
