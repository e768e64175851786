/*
 * Supplies the SSO token the verification panel needs, delivered asynchronously through a
 * listener.
 */
package com.syvitia.wrapper.sdk.realname;

import com.syvitia.wrapper.sdk.realname.listener.IGGGetSSOTokenListener;

/**
 * 实名认证功能委托
 */
public interface IGGRealNameVerificationDelegate {

    void getSSOToken(IGGGetSSOTokenListener listener);
}
