/*
 * Serializable holder for anti-addiction purchase settings: an enable flag and a float spending
 * quota per period, read and written through plain getters and setters.
 */
package com.syvitia.wrapper.sdk.payment.bean;

import java.io.Serializable;

public class IGGPaymentPurchaseRestriction implements Serializable {

    public boolean isAntiAddictionEnable() {
        return antiAddictionEnable;
    }

    public void setAntiAddictionEnable(boolean antiAddictionEnable) {
        this.antiAddictionEnable = antiAddictionEnable;
    }

    public float getAntiAddictionPeriodCostQuota() {
        return antiAddictionPeriodCostQuota;
    }

    public void setAntiAddictionPeriodCostQuota(float antiAddictionPeriodCostQuota) {
        this.antiAddictionPeriodCostQuota = antiAddictionPeriodCostQuota;
    }

    private boolean antiAddictionEnable;

    /**
     * Float amount; defaults to 0 until set.
     */
    private float antiAddictionPeriodCostQuota;


}
