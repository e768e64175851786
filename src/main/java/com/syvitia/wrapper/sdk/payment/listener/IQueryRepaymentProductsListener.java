/*
 * Declares one callback that delivers the queried repayment products, an error, and whether the
 * query has finished.
 */
package com.syvitia.wrapper.sdk.payment.listener;

import com.syvitia.wrapper.sdk.error.IGGException;
import com.syvitia.wrapper.sdk.payment.bean.IGGProduct;

import java.util.List;

public interface IQueryRepaymentProductsListener {

    void onQueried(IGGException error, boolean isFinished, List<IGGProduct> productLists);

}
