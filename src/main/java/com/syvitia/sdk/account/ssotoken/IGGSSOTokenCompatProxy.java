package com.syvitia.sdk.account.ssotoken;

import androidx.annotation.NonNull;

import com.syvitia.sdk.error.IGGException;

/**
 * How a web page gets a web SSO token; the game may supply its own, IGGSSOTokenDefaultCompatProxy
 * asks the current session.
 */
public interface IGGSSOTokenCompatProxy {
    /**
     * error is marked non-null, so a successful call must still pass an error object rather than
     * null.
     */
    interface IGGGetWebSSOTokenListener {
        void onComplete(@NonNull IGGException error, String strSSOToken);
    }

    void getSSOTokenForWeb(IGGGetWebSSOTokenListener tokenListener);
}
