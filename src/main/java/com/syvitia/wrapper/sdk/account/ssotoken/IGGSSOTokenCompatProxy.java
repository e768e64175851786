package com.syvitia.wrapper.sdk.account.ssotoken;

import androidx.annotation.NonNull;

import com.syvitia.wrapper.sdk.error.IGGException;

/**
 * Bridges a request for a web SSO token to a caller-supplied listener that receives the error and
 * the token together.
 */
public interface IGGSSOTokenCompatProxy {

    public interface IGGGetWebSSOTokenListener {
        /**
         * Callback with the SSO token result
         *
         * @param error       error instance
         * @param strSSOToken sso token value
         */
        void onComplete(@NonNull IGGException error, String strSSOToken);
    }

    /**
     * Get SSO token for web
     *
     * @param tokenListener token listener callback
     */
    void getSSOTokenForWeb(IGGGetWebSSOTokenListener tokenListener);
}
