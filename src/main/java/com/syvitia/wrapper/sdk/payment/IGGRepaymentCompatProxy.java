package com.syvitia.wrapper.sdk.payment;

/**
 * 补单代理
 */
public interface IGGRepaymentCompatProxy {

    /**
     * 返回补单使用的IGGID
     */
    String getIGGID();
}
