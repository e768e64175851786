package com.syvitia.sdk.service.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.service.bean.IGGGameItemAndUserLimit;

/**
 * PaymentServiceAGImpl calls this once per load, after both the card list and the limit.
 */
public interface PaymentItemsAndUserLimitListener {
    /**
     * The exception's code is the transport error (4000, 6000), 5000/5001 for a reply that can't
     * be read, or the server's business code; the result is null on error.
     */
    void onPaymentItemsLoadFinished(IGGException exception, IGGGameItemAndUserLimit result);
}
