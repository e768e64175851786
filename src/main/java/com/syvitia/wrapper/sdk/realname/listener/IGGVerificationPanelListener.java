/*
 * Callback the panel helper invokes when the verification dialog is dismissed.
 */
package com.syvitia.wrapper.sdk.realname.listener;

/**
 * 实名认证面板的监听器
 */
public interface IGGVerificationPanelListener {
    void onClose();
}
