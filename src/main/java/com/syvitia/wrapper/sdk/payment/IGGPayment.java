/*
 * Holds only the nested enum that classifies where a purchase attempt failed.
 */
package com.syvitia.wrapper.sdk.payment;

public class IGGPayment {
    public enum IGGPurchaseFailureType {
        // 启动IGGPaymentProcessor过程中出现的错误类型
        IAB_SETUP,

        // 补货过程中出现的错误类型
        IAB_PURCHASE,

        // IGG网关返回的错误类型
        IGG_GATEWAY,

        // 补货过程中，用户取消了
        IAB_CANCELED
    }
}
