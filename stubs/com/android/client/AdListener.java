package com.android.client;

/**
 * Stand-in for the ads SDK's ad listener (not served by any registry).
 */
public interface AdListener {
    void onAdUnavailable();
}
