package com.garbelix.operations.migrate.account.service;

import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.error.GPCException;

/**
 * Gets the SSO token, or the exception (then the token is null).
 */
public interface RequestSSOTokenListener {
    /**
     * Check exception first; token is null whenever exception is set.
     */
    void onFinished(GPCException exception, SSOToken token);
}
