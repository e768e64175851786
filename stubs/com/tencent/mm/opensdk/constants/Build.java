// Stand-in for WeChat OpenSDK's Build constants: the lowest WeChat API level that can pay.
package com.tencent.mm.opensdk.constants;

public final class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 1;

    private Build() {
    }
}
