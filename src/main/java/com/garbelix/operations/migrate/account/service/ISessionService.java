package com.garbelix.operations.migrate.account.service;

/**
 * Exchanges an access token for a web SSO token.
 */
public interface ISessionService {
    /**
     * Asynchronous: the SSO token or the error arrives through the listener.
     */
    void requestSSOToken(String accessToken, RequestSSOTokenListener listener);
}
