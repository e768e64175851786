package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGException;

/**
 * Check the exception before using the token.
 */
public interface RequestSSOTokenListener {
    /**
     * The token is null whenever the exception is an error.
     */
    void onFinished(IGGException exception, IGGSSOToken token);
}
