/*
 * Thin Java facade over a shared panel singleton: every method fetches
 * TSHybridKotlin.Companion.sharedInstance() and forwards its arguments unchanged, first logging
 * the call name under TAG except in getRepayment and setAppearance. No state lives in this class,
 * so any number of TSHybrid objects drive the same underlying instance, and anything set through
 * one is seen through the others.
 */
package com.garbelix.tsh;

import android.app.Activity;

import com.garbelix.operations.utils.LogUtils;
import com.garbelix.wrapper.sdk.payment.IGPCRepayment;
import com.garbelix.tsh.bean.TSHybridAppearance;

public class TSHybrid {
    public static final String TAG = "TSHybrid";

    /**
     * 关闭TShybrid
     */
    public void closePanel() {
        LogUtils.i(TAG,"closePanel");
        TSHybridKotlin.Companion.sharedInstance().closePanel();
    }

    /**
     * 销毁sdk
     */
    public void destroy() {
        LogUtils.i(TAG,"destroy");
        TSHybridKotlin.Companion.sharedInstance().destroy();
    }

    /**
     * Returns whatever the shared instance holds; this class keeps no copy of the handler passed
     * to registerRepayment.
     */
    public IGPCRepayment getRepayment() {
        return TSHybridKotlin.Companion.sharedInstance().getRepayment();
    }

    /**
     * 注册游戏补单处理
     */
    public void registerRepayment(IGPCRepayment iGPCRepayment) {
        LogUtils.i(TAG,"registerRepayment");
        TSHybridKotlin.Companion.sharedInstance().registerRepayment(iGPCRepayment);
    }

    /**
     * 设置界面
     */
    public void setAppearance(TSHybridAppearance appearance) {
        TSHybridKotlin.Companion.sharedInstance().setAppearance(appearance);
    }

    public void setUnreadMessageCountCallback(TSHUnreadMessageCountCallback unreadMessageCountCallback) {
        LogUtils.i(TAG,"setUnreadMessageCountCallback");
        TSHybridKotlin.Companion.sharedInstance().setUnreadMessageCountCallback(unreadMessageCountCallback);
    }

    /**
     * 展示TShybrid
     */
    public void showPanel(Activity activity) {
        LogUtils.i(TAG,"showPanel");
        TSHybridKotlin.Companion.sharedInstance().showPanel(activity);
    }

    /**
     *  显示某个单的详情
     */
    public void showTicketPanel(Activity activity, String ticketId) {
        LogUtils.i(TAG,"showTicketPanel");
        // ticketId is passed through with no null or empty check at this level.
        TSHybridKotlin.Companion.sharedInstance().showTicketPanel(activity, ticketId);
    }
}
