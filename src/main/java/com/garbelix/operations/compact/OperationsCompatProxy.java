package com.garbelix.operations.compact;

/**
 * What the host game hands the operations SDK (OperationsSDK.setProxy): the signed-in user, the
 * game and its secret key, and a web SSO token for the panels and uploads.
 */
public interface OperationsCompatProxy {
    String getUserId();

    String getGameId();

    String getSecretKey();

    /**
     * Asynchronous: the token comes through the listener, not as a return value.
     */
    void getSSOTokenForWeb(GetWebSSOTokenListener listener);

    interface GetWebSSOTokenListener {
        /**
         * errorCode is "0" or empty on success; token is empty on failure.
         */
        void onComplete(String errorCode, String token);
    }
}
