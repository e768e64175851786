/*
 * Opens and closes one real-name verification panel from Unity's current activity, doing all
 * dialog work on its UI thread. Each showPanel builds a fresh panel, keeps it in a static field,
 * wires the delegate and a dismiss callback, then shows it; closePanel dismisses the stored panel
 * if it is still showing.
 */
package com.syvitia.wrapper.sdk.realname;

import android.content.DialogInterface;
import android.view.Window;

import com.syvitia.wrapper.sdk.realname.listener.IGGVerificationPanelListener;
import com.unity3d.player.UnityPlayer;

/**
 * 实名认证面板的辅助
 */
public class IGGRealNameVerificationPanelHelper {

    private static IGGRealNameVerification.RealNameVerificationPanel panel;

    public static void showPanel(String accessKey, String mID, String gID,String family, IGGRealNameVerificationDelegate realNameVerificationDelegate, IGGVerificationPanelListener listener) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                panel = new IGGRealNameVerification.RealNameVerificationPanel(UnityPlayer.currentActivity);
                panel.setRealNameVerificationDelegate(realNameVerificationDelegate);
                // Must come before show, since window features cannot be requested after onCreate
                // sets the content view.
                panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                panel.setCancelable(true);
                // Fires on every close (back view, back key, or closePanel) and reports it through
                // listener.onClose.
                panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });
                panel.show(accessKey, mID, gID,family);
            }
        });
    }

    public static void closePanel() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A panel closed another way stays referenced here; isShowing keeps it from being
                // dismissed again.
                if (panel != null && panel.isShowing()) {
                    panel.dismiss();
                    panel = null;
                }
            }
        });
    }
}
