/*
 * Abstract activity that receives WeChat open SDK callbacks, with the app id supplied by a
 * subclass. onCreate and onNewIntent hand the incoming intent to IWXAPI.handleIntent, which calls
 * back onReq or onResp. For pay responses, onResp copies the response into a Bundle and broadcasts
 * it inside this app's package under WechatPayHelper's action and extra key.
 */
package com.syvitia.wrapper.sdk.general_payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.wrapper.sdk.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class IGGWXPayEntryActivityStub extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXPayEntryActivityStub";

    public abstract String appId();
	
    private IWXAPI api;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry_stub);
        // api must be set here before handleIntent, and onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, appId());

        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		Log.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction
				+ ",openId:" + resp.openId);

		if( resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.i(TAG, "COMMAND_PAY_BY_WX");

			// 用broadCast回传
			Intent intent = new Intent(WechatPayHelper.PAY_RESULT_SEND_ACTION);
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			intent.putExtra(WechatPayHelper.PAY_RESULT_BUNDLE, bundle);
			// setPackage limits delivery to receivers in this app.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);

		}
		// The activity closes after every response, pay or not.
		finish();
	}
}
