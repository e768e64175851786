package com.brateno.wxapi;

import com.syvitia.wrapper.sdk.general_payment.IGGWXPayEntryActivityStub;

/**
 * The example game's WeChat Pay entry, as a game declares it: its package's
 * wxapi.WXPayEntryActivity, with its WeChat app id.
 */
public class WXPayEntryActivity extends IGGWXPayEntryActivityStub {
    /**
     * The id appId() hands the stub; each game puts its own WeChat app id here.
     */
    public static final String APP_ID = "wx0123456789abcdef";

    @Override
    public String appId() {
        return APP_ID;
    }
}
