/*
 * Stands in for the host game's proxy with a fixed user, game and secret key; each web SSO token
 * request is counted in tokenRequests and answered at once, on the calling thread, with code "0"
 * and the current token.
 */
package com.garbelix.operations;

import com.garbelix.operations.compact.OperationsCompatProxy;

import java.util.concurrent.atomic.AtomicInteger;

/** The host game's side of OperationsSDK.setProxy: a signed-in user with a web SSO token. */
public class TestProxy implements OperationsCompatProxy {
    public final AtomicInteger tokenRequests = new AtomicInteger();
    public String token = "tok-1";

    @Override
    public String getUserId() {
        return "u-7";
    }

    @Override
    public String getGameId() {
        return "1051";
    }

    @Override
    public String getSecretKey() {
        return "secret";
    }

    @Override
    public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
        tokenRequests.incrementAndGet();
        listener.onComplete("0", token);
    }
}
