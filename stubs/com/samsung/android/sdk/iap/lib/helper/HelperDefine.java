// Stand-in for Samsung IAP's HelperDefine: the operation mode the SDK logs.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    /**
     * Only production mode exists here. Samsung IAP also has test modes.
     */
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION
    }
}
