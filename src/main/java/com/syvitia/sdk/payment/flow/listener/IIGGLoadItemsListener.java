package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

/**
 * The shop's items: the cached ones when a load fails, and the loaded ones at the end.
 */
public interface IIGGLoadItemsListener {

    void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);

    void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
}
