/*
 * Runs an Alipay payment on a new thread using the current Unity activity, then passes an
 * IGGWrapperException and the parsed IGGPayResult to the listener. Status "9000" gives
 * noneException; "8000" gives code 120701 wrapping "8000"; any other status gives 120702 wrapping
 * "-1". Both error cases use situation "20", the value of ACCIDENT.
 */
package com.syvitia.wrapper.sdk.general_payment;

import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.wrapper.sdk.general_payment.bean.IGGPayResult;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * 支付宝支付帮助类
 */
public class AliPayHelper {
    private static final String TAG = "AliPayHelper";

    public void pay(final String payInfo, final IGGPayResultListener listener){
        // payV2 is called inside this runnable, so waiting for the payment result happens off the
        // caller's thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(UnityPlayer.currentActivity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i(TAG, "resultInfo:" + result);

                IGGPayResult payResult = new IGGPayResult(result);
                String resultStatus = payResult.getResultStatus();

                // TextUtils.equals also handles null, so a missing status falls through to code
                // 120702.
                if (TextUtils.equals(resultStatus, "9000")) {
                    listener.onPayFinish(IGGWrapperException.noneException(), payResult);
                } else {
                    //8000
                    if (TextUtils.equals(resultStatus, "8000")) {
                        IGGWrapperException exception = IGGWrapperException.exception("8000");
                        listener.onPayFinish(IGGWrapperException.
                                exception("120701", "20").underlyingException(exception) , payResult);
                    } else {
                        IGGWrapperException exception = IGGWrapperException.exception("-1");
                        listener.onPayFinish(IGGWrapperException.
                                exception("120702", "20").underlyingException(exception) , payResult);
                    }
                }
            }
        };
        // The thread is never joined, so pay returns at once and the listener runs on this worker
        // thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
