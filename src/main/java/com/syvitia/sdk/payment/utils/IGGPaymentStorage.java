package com.syvitia.sdk.payment.utils;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * Keeps, on the device, the interval in seconds the payment server last asked unfinished
 * purchases to be retried at (0 until it has asked), and the developer payload of each purchase
 * the payment server has not taken yet, by the purchase's token (else its order id).
 */
public class IGGPaymentStorage {
    private static final String FILE = "igg_payment";
    private static final String KEY_RETRY_INTERVAL = "retry_interval";
    /**
     * A purchase's payload is stored under this prefix plus its key, e.g. key "abc" gives
     * "payload_abc".
     */
    private static final String KEY_PAYLOAD = "payload_";

    private LocalStorage storage;

    public IGGPaymentStorage(Context context) {
        storage = new LocalStorage(context, FILE);
    }

    public int currentRetryInterval() {
        return storage.readInt(KEY_RETRY_INTERVAL);
    }

    public void saveRetryInterval(int seconds) {
        storage.writeInt(KEY_RETRY_INTERVAL, seconds);
    }

    public String payload(String purchaseKey) {
        return storage.readString(KEY_PAYLOAD + purchaseKey);
    }

    public void savePayload(String purchaseKey, String payload) {
        storage.writeString(KEY_PAYLOAD + purchaseKey, payload);
    }

    public void removePayload(String purchaseKey) {
        storage.remove(KEY_PAYLOAD + purchaseKey);
    }
}
