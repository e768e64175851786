/*
 * Thin static facade over the OperationsSDK singleton: each method forwards to
 * OperationsSDK.sharedInstance(), and initWithConfig also converts the SDK's prepared callback
 * into the wrapper's own listener and exception types.
 */
package com.garbelix.wrapper.sdk.operations;

import com.garbelix.operations.OPSOnPreparedListener;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.wrapper.sdk.error.utils.GPCWrapperExceptionUtils;

public class OperationsHelper {

    public static void initWithConfig(String configPath, GPCOperationsPreparedListener listener) {
        OperationsSDK.sharedInstance().initWithConfig(configPath, new OPSOnPreparedListener() {
            @Override
            public void onPrepared(GPCException gpcException) {
                // A null listener is allowed; the SDK is still initialized and its prepared result
                // is simply dropped.
                if (listener != null) {
                    // The SDK exception is rebuilt as a wrapper exception from its code and
                    // situation, so the listener receives the wrapper's type rather than the SDK's
                    // GPCException.
                    listener.onPrepared(GPCWrapperExceptionUtils.instantiatedGPCException(gpcException.getCode(), gpcException.getSituation()));
                }
            }
        });
    }

    public static void setProxy(OperationsCompatProxy proxy) {
        OperationsSDK.sharedInstance().setProxy(proxy);
    }

    public static void didReceiveLinkOneMessage(int category, String payload) {
        OperationsSDK.sharedInstance().didReceiveLinkOneMessage(category, payload);
    }

    public static void setNotificationsEnabledInGame(boolean enabledInGame) {
        OperationsSDK.sharedInstance().setNotificationsEnabledInGame(enabledInGame);
    }

    public static String getVersionName() {
        return OperationsSDK.sharedInstance().getVersionName();
    }


}
