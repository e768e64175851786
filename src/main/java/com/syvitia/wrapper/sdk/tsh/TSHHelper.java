/*
 * Static helpers that return the shared IGGTSHybrid and IGGTSHybridDialog instances and build an
 * IGGTSHybridAppearance from string settings.
 */
package com.syvitia.wrapper.sdk.tsh;

import android.text.TextUtils;

import com.syvitia.tsh.IGGTSHybrid;
import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.tsh.bean.IGGTSHybridAppearance;

public class TSHHelper {

    public static IGGTSHybrid getTSHybridInstance(String url, String transId) {
        return IGGTSHybrid.Companion.sharedInstance();
    }

    public static IGGTSHybridDialog getTSHybridDialogInstance(String url, String transId) {
        return IGGTSHybridDialog.Companion.sharedInstance();
    }

    /**
     * Icon arguments are decimal integers written as text; null, empty or "0" leaves that icon
     * unset, and non-numeric text makes Integer.parseInt throw NumberFormatException. A non-empty
     * color is passed through unchanged.
     */
    public static IGGTSHybridAppearance createTSHybridAppearance(String backBtnIcon, String exitBtnIcon, String color) {
        IGGTSHybridAppearance appearance = new IGGTSHybridAppearance();
        if (!TextUtils.isEmpty(backBtnIcon) && !TextUtils.equals("0", backBtnIcon)) {
            appearance.setBackBtnIcon(Integer.parseInt(backBtnIcon));
        }
        if (!TextUtils.isEmpty(exitBtnIcon) && !TextUtils.equals("0", exitBtnIcon)) {
            appearance.setExitBtnIcon(Integer.parseInt(exitBtnIcon));
        }
        if (!TextUtils.isEmpty(color)) {
            appearance.setHeaderBackgroundColor(color);
        }
        return appearance;
    }
}
