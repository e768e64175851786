package com.syvitia.wrapper.sdk.general_payment;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.wrapper.sdk.general_payment.bean.IGGPayResult;

/**
 * 支付结果回调
 */
public interface IGGPayResultListener {
    /**
     * 支付结果
     * @param exception 结果错误（错误码含义见文档）
     * @param payResult 支付结果数据（微信支付为null）
     */
    void onPayFinish(IGGWrapperException exception, IGGPayResult payResult);
}
