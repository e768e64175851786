package com.garbelix.wrapper.sdk.payment.listener;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.wrapper.sdk.payment.bean.GPCProduct;

import java.util.List;

/**
 * The error, the busy flag and the products come together in one call per query.
 */
public interface IQueryRepaymentProductsListener {
    /**
     * hasProcessingOrder is true while an earlier order is still being processed.
     */
    void onQueried(GPCException error, boolean hasProcessingOrder, List<GPCProduct> products);
}
