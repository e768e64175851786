/*
 * Callback contract through which a passport login or bind outcome is delivered as an exception
 * paired with a token result structure.
 */
package com.syvitia.wrapper.sdk.account.iggpassport.listener;

import com.syvitia.wrapper.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;

public interface IGGPassportLoginManagerRequestTokenListener {

    /**
     * IGG Passport 登录或者绑定的结果回调
     *
     * @param ex
     *              异常信息
     * @param tokenResult
     *              返回的token结构
     */
    void onLoginIGGPassportResult(IGGWrapperException ex, IGGPassportTokenResult tokenResult);
}
