package com.syvitia.wrapper.sdk.account.iggpassport.view;

import com.syvitia.wrapper.sdk.IGGSDKConstant;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable because the proxy is passed to the web activity as an Intent extra.
 */
public interface IIGGPassportParamsProxy extends Serializable {

    /**
     *
     * @return 获取场景值,返回0为绑定，返回1为登录
     */
    int getScenario();

    /**
     *
     * @return 获取平台
     */
    IGGSDKConstant.IGGFamily getFamily();

    /**
     * @return 是否为审核模式
     */
    boolean getIsForAudting();

    /**
     * @return 获取自定义的user agent
     */
    String getUserAgent();

    /**
     * @return 获取请求passport的请求header颜色
     */
    int getHeaderBackground();

    /**
     *
     * @param url
     * @return 获取自定义的header
     */
    Map<String,String> getHeaders(String url);
}
