package com.android.client;

/**
 * Stand-in for the ads SDK's payment listener type (not served by any registry). Billing is not
 * rebuilt: nothing reports through it.
 */
public interface PaymentListener {
}
