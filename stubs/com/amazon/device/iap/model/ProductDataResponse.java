// Stand-in for Amazon Appstore IAP's ProductDataResponse: the answer to PurchasingService.getProductData(skus).
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

/**
 * Unlike the Appstore SDK's response, this stub carries no request id.
 */
public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Set<String> unavailableSkus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestStatus requestStatus, Set<String> unavailableSkus, Map<String, Product> productData) {
        this.requestStatus = requestStatus;
        this.unavailableSkus = unavailableSkus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    /** The available products by sku. */
    public Map<String, Product> getProductData() {
        return productData;
    }
}
