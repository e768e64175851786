/*
 * String error codes for the general payment channels, grouped by prefix: 1207xx for Alipay and
 * 1208xx for WeChat Pay, covering pending results, app availability, product-list responses and
 * the result broadcast receiver.
 */
package com.syvitia.wrapper.sdk.general_payment.error;

public interface IGGGeneralPaymentErrorCode {
    //alipay
    /**
     * 支付宝支付：已提交等待结果返回
     */
    String ALIPAY_PAYMENT_AWATING_RESULT = "120701";
    /**
     * 支付宝支付：失败
     */
    String ALIPAY_PAYMENT_FAILED = "120702";

    //wx pay
    String WX_UNINSTALL_CODE_ERROR = "120801";
    String WX_APP_UNSUPPORT_API_CODE_ERROR = "120802";
    String GET_WX_PRODUCTS_RESPONSE_DATA_EMPTY_CODE = "120803";
    String GET_WX_PRODUCTS_RESPONSE_DATA_FORMATE_ERROR_CODE = "120804";
    String GET_WX_PRODUCTS_RESPONSE_DATA_ERROR_CODE = "120805";

    /**
     * 微信支付结果广播接收器失败
     */
    String WX_PAYMENT_RESULT_BROADCASTRECEIVER_FAILED = "120806";

}
