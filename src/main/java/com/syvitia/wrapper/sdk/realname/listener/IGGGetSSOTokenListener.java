package com.syvitia.wrapper.sdk.realname.listener;

/**
 * 获取SSOToken监听
 */
public interface IGGGetSSOTokenListener {

    /**
     * 获取SSOToken成功
     */
    void onGotten(String ssoToken);
}
