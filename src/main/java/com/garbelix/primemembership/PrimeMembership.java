/*
 * Wraps the prime-membership feature as an operations SDK module: it reacts to server messages of
 * its own category, refreshes the membership state, and opens or closes the membership web panel.
 * A refresh first asks the compat proxy for a web SSO token, then passes that token and the
 * proxy's game id to a freshly built state manager, and finally reduces the returned profiles to
 * two flags for the unread callback. The proxy must be set in CompatProxyManager before any
 * refresh, or the refresh only logs and stops. Appearance is optional and only feeds the panel
 * launch.
 */
package com.garbelix.primemembership;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.helper.ServerMessagePayload;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.primemembership.bean.PrimeMembershipAppearance;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;
import com.garbelix.primemembership.ui.PrimeMembershipWebViewController;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimeMembership extends OperationsSDKBaseModule {

    public static final String TAG = "PrimeMembership";
    /**
     * Read when each refresh result arrives, not when the refresh starts, so replacing or clearing
     * it changes what an in-flight refresh reports to.
     */
    public PrimeMembershipUnreadMessageCallback callback;
    public PrimeMembershipAppearance appearance;

    public void setAppearance(PrimeMembershipAppearance appearance) {
        this.appearance = appearance;
    }

    /**
     * Registering triggers an immediate refresh, so the new listener gets the current state
     * without waiting for a server update message.
     */
    public void setUnreadMessageCountCallback(final PrimeMembershipUnreadMessageCallback callback) {
        LogUtils.i(TAG, "setUnreadMessageCountCallback");
        this.callback = callback;
        updatePrimeMembeshipState();
    }

    public void showPanel(Activity activity) {
        LogUtils.i(TAG, "showPanel");
        // Without an appearance the panel gets 0 for both icons and a null header color; each
        // value is read separately from the same field.
        int backBtnIcon = 0;
        if (this.appearance != null) {
            backBtnIcon = this.appearance.getBackBtnIcon();
        }
        int exitBtnIcon = 0;
        if (this.appearance != null) {
            exitBtnIcon = this.appearance.getExitBtnIcon();
        }
        String headerBackgroundColor = null;
        if (this.appearance != null) {
            headerBackgroundColor = this.appearance.getHeaderBackgroundColor();
        }
        PrimeMembershipWebViewController.showPanel(activity, backBtnIcon, exitBtnIcon, headerBackgroundColor);
    }

    public void closePanel() {
        LogUtils.i(TAG, "closePanel");
        // Closes the panel indirectly through an event tagged "PRIME_MEMBERSHIP", the same string
        // the web controller returns as its module name.
        EventHub.Companion.postEvent("ACTION_PANEL_CLOSE", "PRIME_MEMBERSHIP");
    }

    @Override
    public String payloadJsonKey() {
        return "m_prime_membership";
    }

    @Override
    public boolean didReceiveLinkOneMessage(int category, String payload) {

        // Messages of other categories are ignored; the method returns false on every path,
        // including a handled update command.
        if (Constant.Categroy.PRIME_MEMBERSHIP == category) {
            LogUtils.i(TAG, "didReceiveLinkOneMessage category:" + category);
            ServerMessagePayload payloadEntity = ServerMessagePayload.create(payload);
            if (payloadEntity == null) {
                LogUtils.e(TAG, "payload format conversion failed.");
                return false;
            }
            // Only the update command starts a refresh; any other command is logged and dropped.
            if (Constant.CMD.PRIME_MEMBERSHIP_CMD_UPDATE == payloadEntity.getCmd()) {
                updatePrimeMembeshipState();
            } else {
                LogUtils.w(TAG, "unknown cmd:" + payloadEntity.getCmd());
            }
        }

        return false;
    }

    @Override
    public void processNotificationData(NotificationConfig config, JSONObject payloadJson) throws JSONException {
    }

    @Override
    public void notification(Application application, NotificationConfig config) {

    }

    public void updatePrimeMembeshipState() {
        LogUtils.d(TAG, "updatePrimeMembeshipState");
        // The proxy supplies both the token and the game id, so without it no request is made and
        // the callback is never invoked.
        if (CompatProxyManager.sharedInstance().getProxy() == null) {
            LogUtils.e(TAG, "CompactProxy is null.Please set Proxy!!");
            return;
        }
        CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
            @Override
            public void onComplete(String error, String token) {
                // The game id is read from the proxy when the token arrives, and
                // messageStateManager builds a new state manager for this one update.
                PrimeMembership.this.messageStateManager(OperationsSDKApplication.sApplication). update(CompatProxyManager.sharedInstance().getProxy().getGameId(), token, new OnUpdateResultCallback<PrimeMembershipUserProfiles>() {
                    @Override
                    public void onResult(PrimeMembershipUserProfiles userProfiles) {
                        if (callback == null) {
                            LogUtils.i(TAG, "countCallback is null.");
                            return;
                        }
                        if (userProfiles == null) {
                            LogUtils.w(TAG, "userProfiles is null.");
                            return;
                        }
                        // Each flag is true only for the value 1: showEntry 1 with a notice of
                        // status 1 gives (true, true), while a missing notice or status 0 gives
                        // notice false.
                        boolean showEntry = userProfiles.getShowEntry() == 1;
                        boolean notice = userProfiles.getNotice() != null && userProfiles.getNotice().getStatus() == 1;
                        callback.onResult(showEntry, notice);
                    }
                });
            }
        });
    }
    @Override
    public IMessageStateManager<PrimeMembershipUserProfiles> messageStateManager(Context context) {
        // Returns a new instance on each call, so no state-manager state carries over between
        // refreshes.
        return new PrimeMembershipStateManager(context);
    }

}
