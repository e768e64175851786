package com.garbelix.wrapper.sdk.account.ssotoken;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.error.GPCException;

public interface GPCSSOTokenCompatProxy {

    interface GPCGetWebSSOTokenListener {

        /**
         * The error argument is marked non-null, so callers pass an error object even on success
         * and the token may be null.
         */
        void onComplete(@NonNull GPCException error, String webSSOToken);
    }

    /**
     * Gets the SSO token for web use.
     *
     * @param listener receives the error and the web SSO token
     */
    void getSSOTokenForWeb(GPCGetWebSSOTokenListener listener);
}
