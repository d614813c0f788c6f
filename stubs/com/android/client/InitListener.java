package com.android.client;

/**
 * Stand-in for the ads SDK's init listener (not served by any registry).
 */
public interface InitListener {
    void onInitMessage(String message);

    void onInitFinished();
}
