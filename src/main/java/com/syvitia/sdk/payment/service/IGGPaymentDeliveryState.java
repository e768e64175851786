package com.syvitia.sdk.payment.service;

/**
 * How far the payment server got with a submitted purchase: its reply code 0, 1 or 2.
 */
public enum IGGPaymentDeliveryState {
    /**
     * The order matters: a reply's state number is used as the index into values(), so 0, 1 and 2
     * map by position.
     */
    REQUEST_ACK,
    PROCESSING,
    DELIVERED
}
