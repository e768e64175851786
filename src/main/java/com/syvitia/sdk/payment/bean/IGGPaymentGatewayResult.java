package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

/**
 * The payment server's answer to a submitted purchase: how far the delivery to the game went.
 */
public class IGGPaymentGatewayResult {
    private IGGPaymentDeliveryState deliveryState;

    /**
     * Set once here; null isn't checked.
     */
    public IGGPaymentGatewayResult(IGGPaymentDeliveryState deliveryState) {
        this.deliveryState = deliveryState;
    }

    public IGGPaymentDeliveryState getDeliveryState() {
        return deliveryState;
    }
}
