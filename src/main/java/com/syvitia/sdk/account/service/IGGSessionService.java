package com.syvitia.sdk.account.service;

/**
 * Account-session APIs of the server.
 */
public interface IGGSessionService {
    /**
     * The answer comes through the listener, not as a return value.
     */
    void requestSSOToken(String accessToken, RequestSSOTokenListener listener);
}
