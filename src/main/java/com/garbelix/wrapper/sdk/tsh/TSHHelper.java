/*
 * Gives access to the ticket service and a shared dialog, and builds appearance settings from
 * string inputs. getTSHybridInstance returns the ticket service of the OperationsSDK shared
 * instance and ignores both arguments. getTSHybridDialogInstance creates one dialog on first use
 * and returns it on every later call, also ignoring its arguments.
 */
package com.garbelix.wrapper.sdk.tsh;

import android.text.TextUtils;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.tsh.TSHybrid;
import com.garbelix.tsh.base.TSHybridDialog;
import com.garbelix.tsh.bean.TSHybridAppearance;

public class TSHHelper {

    /**
     * Set on the first call to getTSHybridDialogInstance and returned by all later calls.
     */
    private static TSHybridDialog tshybridDialog;

    public static TSHybrid getTSHybridInstance(final String tenantId, final String gitCode) {
        return OperationsSDK.sharedInstance().ticketService();
    }

    public static TSHybridDialog getTSHybridDialogInstance(final String tenantId, final String gitCode) {
        if (tshybridDialog == null) {
            tshybridDialog = new TSHybridDialog();
        }
        return tshybridDialog;
    }

    /**
     * 创建外观配置类，用于定制化修改
     * @param backIcon  头部的回退按钮的图标drawable资源id
     * @param exitIcon  头部的退出按钮的图标drawable资源id
     * @param headColor 头部的背景颜色（字符串，形如：#FF008B8B）
     */
    public static TSHybridAppearance createTSHybridAppearance(String backIcon, String exitIcon, String headColor) {
        // A setting is applied only when a value is given: null, empty, and for the icons the
        // string "0" leave the default unchanged. Icon strings are parsed as decimal ints, so
        // "123" sets resource id 123, while a non-numeric value throws NumberFormatException to
        // the caller.
        TSHybridAppearance tshybridAppearance = new TSHybridAppearance();
        if (!TextUtils.isEmpty(backIcon) && !TextUtils.equals("0", backIcon)) { //头部的回退按钮的图标drawable资源id
            tshybridAppearance.setBackBtnIcon(Integer.parseInt(backIcon));
        }
        if (!TextUtils.isEmpty(exitIcon) && !TextUtils.equals("0", exitIcon)) { //头部的退出按钮的图标drawable资源id
            tshybridAppearance.setExitBtnIcon(Integer.parseInt(exitIcon));
        }
        if (!TextUtils.isEmpty(headColor)) { //头部的背景颜色（字符串，形如：#FF008B8B）
            tshybridAppearance.setHeaderBackgroundColor(headColor);
        }
        return tshybridAppearance;
    }
}
