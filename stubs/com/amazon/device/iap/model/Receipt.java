// Stand-in for Amazon Appstore IAP's Receipt: the record of one purchase.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Unlike the Appstore SDK's Receipt, this stub has no getters for the purchase and cancel dates;
 * they show only through toJSON and isCanceled.
 */
public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;
    private final Date cancelDate;

    /** A receipt with a cancel date is cancelled. */
    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate, Date cancelDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
        this.cancelDate = cancelDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject()
                    .put("receiptId", receiptId)
                    .put("sku", sku)
                    .put("itemType", productType)
                    .put("purchaseDate", purchaseDate == null ? null : purchaseDate.getTime())
                    .put("cancelDate", cancelDate == null ? null : cancelDate.getTime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
