/*
 * Starts WeChat payments from a JSON order string and reports each outcome to one listener. The
 * constructor creates the SDK API on the current Unity activity and registers a receiver for the
 * pay-result action. pay stores the listener, then either sends a PayReq or reports a wrapped
 * error at once. The final result arrives later as a broadcast carrying a bundle, which the
 * receiver rebuilds as a WXPayResp and forwards to the stored listener; destroy unregisters that
 * receiver.
 */
package com.syvitia.wrapper.sdk.general_payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * 微信支付帮助类
 */
public class WechatPayHelper {
    /**
     * Whatever relays the SDK result must broadcast with this action and put the result bundle
     * under PAY_RESULT_BUNDLE, or the receiver below never sees it.
     */
    public static final String PAY_RESULT_SEND_ACTION = "pay.result.send";
    public static final String PAY_RESULT_BUNDLE = "pay_result";

    /**
     * These inner codes are attached as the underlying exception beneath the outer codes 120801 to
     * 120804 used in pay.
     */
    public static final int WX_UNINSTALL_CODE = 200002;
    public static final int WX_APP_UNSUPPORT_API_CODE = 200003;
    public static final int RESPONSE_DATA_EMPTY_CODE = 200004;
    public static final int RESPONSE_DATA_FORMATE_ERROR_CODE = 200005;

    public static final int RESPONSE_DATA_ERROR_CODE = 200005;

    private static final String TAG = "WechatPayHelper";

    private String appID;
    private IWXAPI api;
    private BroadcastReceiver receiver;
    private IGGPayResultListener currentPayResultListener;

    public WechatPayHelper(String appID) {
        this.appID = appID;
        api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, null);

        receiver = new WXPayResultBroadcastReceiver();
        IntentFilter intentFilter =new IntentFilter(PAY_RESULT_SEND_ACTION);
        // Not exported, so only broadcasts from inside this app reach the receiver.
        ContextCompat.registerReceiver(UnityPlayer.currentActivity, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void pay(String payInfo, IGGPayResultListener listener) {
        // Stored before any check so early failures and the later broadcast both reach it; a
        // second pay call replaces it, and results then go only to the newer listener.
        currentPayResultListener = listener;

        try {
            if (TextUtils.isEmpty(payInfo)) {
                Log.d(TAG,"服务器请求错误");
                IGGWrapperException exception = IGGWrapperException.exception(RESPONSE_DATA_EMPTY_CODE+"");
                // Null or empty payInfo reports outer code 120803 with inner code 200004.
                currentPayResultListener.onPayFinish(IGGWrapperException.exception("120803", "20").underlyingException(exception), null);
                return;
            }else {
                Log.e(TAG,"payInfo:"+payInfo);
                // getString throws if any of the seven keys is absent, which lands in the catch
                // below.
                JSONObject json = new JSONObject(payInfo);
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.prepayId = json.getString("prepayid");
                req.sign = json.getString("sign");
                req.partnerId = json.getString("partnerid");
                req.nonceStr = json.getString("noncestr");
                req.packageValue = json.getString("package");
                req.timeStamp = json.getString("timestamp");

                Toast.makeText( UnityPlayer.currentActivity,"正常调起支付", Toast.LENGTH_SHORT).show();
                if (api.isWXAppInstalled()) {//微信已安装
                    //判断当前微信的版本是否支持支付
                    if (api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {

                        // sendReq only opens the WeChat app; the payment result comes back later
                        // through the broadcast, not from this call.
                        api.registerApp(appID);
                        api.sendReq(req);
                    } else {//微信版本不支持支付
                        Log.d(TAG,"isWXAppSupportAPI false");
                        IGGWrapperException exception = IGGWrapperException.exception(WX_APP_UNSUPPORT_API_CODE+"");
                        currentPayResultListener.onPayFinish(IGGWrapperException.exception("120802", "20").underlyingException(exception), null);
                    }
                } else {//微信未安装
                    IGGWrapperException exception = IGGWrapperException.exception(WX_UNINSTALL_CODE+"");
                    currentPayResultListener.onPayFinish(IGGWrapperException.exception("120801", "20").underlyingException(exception), null);
                }
            }

        } catch (Exception e) {
            // Any exception in pay, such as malformed JSON or a missing key, reports outer code
            // 120804 with inner code 200005.
            IGGWrapperException exception = IGGWrapperException.exception(RESPONSE_DATA_FORMATE_ERROR_CODE+"");
            currentPayResultListener.onPayFinish(IGGWrapperException.exception("120804", "20").underlyingException(exception), null);
            Log.e(TAG,"异常："+e.getMessage());
        }
    }

    public void destroy(){
        try{
            // A second unregister throws, which is caught here, so calling destroy twice is
            // harmless.
            UnityPlayer.currentActivity.unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private class WXPayResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getBundleExtra(WechatPayHelper.PAY_RESULT_BUNDLE);

            WXPayResp resp = new WXPayResp();
            // fromBundle fills errCode, errStr, transaction and openId from the broadcast bundle.
            resp.fromBundle(b);

            Log.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction
                    + ",openId:" + resp.openId);


            // A broadcast that arrives before any pay call has no listener and is dropped.
            if(currentPayResultListener != null)
            {
                if(resp.errCode == 0)
                {
                    currentPayResultListener.onPayFinish(IGGWrapperException.noneException(),null);
                }
                else
                {
                    // Any nonzero errCode is passed on as its decimal string, so an errCode of -2
                    // gives the code "-2".
                    currentPayResultListener.onPayFinish(IGGWrapperException.exception(resp.errCode+""),null);
                }
            }

        }
    }

    /**
     * A concrete subclass is needed only so that BaseResp.fromBundle can be called; the receiver
     * never uses getType or checkArgs.
     */
    public static class WXPayResp extends BaseResp {
        @Override
        public int getType() {
            return 0;
        }
        @Override
        public boolean checkArgs() {
            return false;
        }
    }
}
