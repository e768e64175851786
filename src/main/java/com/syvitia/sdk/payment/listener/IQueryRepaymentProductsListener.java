package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGProduct;

import java.util.List;

/**
 * The repayment products, and whether the store holds an unfinished purchase of one of them.
 */
public interface IQueryRepaymentProductsListener {

    /**
     * The error comes first, as in the repayment listener.
     */
    void onQueried(IGGException error, boolean hasOrder, List<IGGProduct> productLists);
}
