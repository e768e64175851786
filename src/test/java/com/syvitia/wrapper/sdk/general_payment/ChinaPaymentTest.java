/*
 * Tests AliPayHelper and WechatPayHelper against the PayTask and WXAPIFactory doubles. Their
 * static state is reset in setUp, so a result or install from one test does not reach the next.
 * Each pay call reports to a Result listener, which stores the error and pay result and releases a
 * latch. For WeChat, the pay helper starts the game's WXPayEntryActivity, and the test builds that
 * activity from the started intent. The test also checks the receiver the helper registers for
 * PAY_RESULT_SEND_ACTION.
 */
package com.syvitia.wrapper.sdk.general_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.brateno.wxapi.WXPayEntryActivity;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.wrapper.sdk.general_payment.bean.IGGPayResult;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Alipay and WeChat Pay as the Unity game calls them, with the order its server signed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChinaPaymentTest {
    /**
     * A complete order whose appid equals the entry activity's APP_ID; a JSON holding only an
     * appid is rejected with 120804.
     */
    private static final String WECHAT_ORDER = "{\"appid\":\"" + WXPayEntryActivity.APP_ID + "\",\"partnerid\":\"1900000109\","
            + "\"prepayid\":\"wx201410272009395522657a690389285100\",\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\","
            + "\"timestamp\":\"1412000000\",\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";
    /**
     * Its application holds the registered receiver, and pay reads the activities it started.
     */
    private Activity unity;
    private WechatPayHelper wechat;

    @Before
    public void setUp() {
        // Clears any preset result; with none set, the first Alipay call ends with status 6001.
        PayTask.setNextResult(null, null);
        // Leaves WeChat not installed, which the first case of wechatPayNeedsWeChatAndAWholeOrder
        // relies on.
        WXAPIFactory.reset();
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Only the WeChat tests set this field; in the Alipay test it stays null.
        if (wechat != null) {
            wechat.destroy();
        }
    }

    @Test
    public void alipayPaysTheOrderOrSaysItDidNot() throws Exception {
        Result cancelled = new Result();
        new AliPayHelper().pay("app_id=2015052600090779&biz_content=order", cancelled);
        cancelled.await();
        // Alipay status 6001 maps to 120702, and the pay result still carries the raw status.
        assertEquals("120702", cancelled.error.getCode());
        assertEquals("6001", cancelled.payResult.getResultStatus());

        // Status 8000 maps to 120701.
        PayTask.setNextResult("8000", "");
        Result processing = new Result();
        new AliPayHelper().pay("app_id=2015052600090779&biz_content=order", processing);
        processing.await();
        assertEquals("120701", processing.error.getCode());

        // Status 9000 with a response body gives no error.
        PayTask.setNextResult("9000", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
        Result paid = new Result();
        new AliPayHelper().pay("app_id=2015052600090779&biz_content=order", paid);
        paid.await();
        assertTrue(paid.error.isNone());
        assertEquals("9000", paid.payResult.getResultStatus());
    }

    @Test
    public void wechatPayAnswersThroughTheGamesEntryActivity() throws Exception {
        // Installs WeChat at exactly the minimum SDK level that supports pay.
        WXAPIFactory.installWeChat(Build.PAY_SUPPORTED_SDK_INT);
        wechat = new WechatPayHelper(WXPayEntryActivity.APP_ID);
        // the pay result comes from the game's own entry activity: no other app may send it
        ShadowApplication.Wrapper receiver = Shadows.shadowOf(unity.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(WechatPayHelper.PAY_RESULT_SEND_ACTION)).findFirst().get();
        // The bitwise and keeps only the RECEIVER_NOT_EXPORTED bit, so this passes only if that
        // flag was set.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);

        // Without setNextPayPaid, the answer is a cancel, reported with code "-2".
        Result cancelled = pay(wechat);
        assertEquals("-2", cancelled.error.getCode());

        WXAPIFactory.setNextPayPaid();
        Result paid = pay(wechat);
        assertTrue(paid.error.isNone());
        // A WeChat success carries no IGGPayResult.
        assertNull(paid.payResult);
    }

    @Test
    public void wechatPayNeedsWeChatAndAWholeOrder() throws Exception {
        wechat = new WechatPayHelper(WXPayEntryActivity.APP_ID);
        Result notInstalled = new Result();
        wechat.pay(WECHAT_ORDER, notInstalled);
        // There is no await here, so these failures must reach the listener before pay returns.
        assertEquals("120801", notInstalled.error.getCode());

        // One level below the supported minimum gives 120802.
        WXAPIFactory.installWeChat(Build.PAY_SUPPORTED_SDK_INT - 1);
        Result tooOld = new Result();
        wechat.pay(WECHAT_ORDER, tooOld);
        assertEquals("120802", tooOld.error.getCode());

        Result empty = new Result();
        wechat.pay("", empty);
        assertEquals("120803", empty.error.getCode());

        Result broken = new Result();
        wechat.pay("{\"appid\":\"x\"}", broken);
        assertEquals("120804", broken.error.getCode());
    }

    /**
     * Pays, then lets WeChat open the game's entry activity with its answer.
     */
    private Result pay(WechatPayHelper helper) throws Exception {
        Result result = new Result();
        helper.pay(WECHAT_ORDER, result);
        // Runs the posted main-thread work, so the activity start is recorded before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent answer = Shadows.shadowOf(unity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Opens the entry activity with WeChat's intent, as WeChat would.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        // Idles again so the answer the entry activity sends can reach the helper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        result.await();
        return result;
    }

    static class Result implements IGGPayResultListener {
        /**
         * The count is 1, so the first onPayFinish releases await; later calls only overwrite the
         * fields.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        IGGWrapperException error;
        IGGPayResult payResult;

        @Override
        public void onPayFinish(IGGWrapperException exception, IGGPayResult result) {
            error = exception;
            payResult = result;
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails with this message if no answer comes within 30 seconds.
            assertTrue("no answer in time", done.await(30, TimeUnit.SECONDS));
        }
    }
}
