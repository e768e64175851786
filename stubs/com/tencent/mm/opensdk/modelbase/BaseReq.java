// Stand-in for WeChat OpenSDK's BaseReq: a request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();

    /** Whether the request holds what WeChat needs; WeChat refuses it otherwise. */
    public abstract boolean checkArgs();
}
