// Stand-in for WeChat OpenSDK's BaseResp: WeChat's answer to a request (errCode 0 ok, -2 cancelled by the user).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();

    /** Writes the answer and its command type ("_wxapi_command_type", read by IWXAPI.handleIntent). */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        // These key names differ from the SDK's; only fromBundle here reads them.
        bundle.putInt("errCode", errCode);
        bundle.putString("errStr", errStr);
        bundle.putString("transaction", transaction);
        bundle.putString("openId", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode");
        errStr = bundle.getString("errStr");
        transaction = bundle.getString("transaction");
        openId = bundle.getString("openId");
    }
}
