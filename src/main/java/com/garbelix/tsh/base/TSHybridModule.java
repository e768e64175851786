package com.garbelix.tsh.base;

import android.app.Application;
import android.content.Context;

import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.notification.DefaultActivityNotificationImpl;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.service.IMessageStateManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ticket service's module: pushes carrying "m_crm" (the ticket's {"id": ...}) go to an open
 * ticket panel, or to the tray.
 */
public class TSHybridModule extends OperationsSDKBaseModule {
    public static final String TAG = "TSHybridModule";

    @Override
    public String payloadJsonKey() {
        return "m_crm";
    }

    @Override
    public void processNotificationData(NotificationConfig config, JSONObject payload) throws JSONException {
        // A missing or JSON-null "id" leaves the ticket id unset. A numeric id is read as text,
        // e.g. 42 becomes "42".
        if (!payload.isNull("id")) {
            config.setTicketId(payload.getString("id"));
        }
    }

    @Override
    public void notification(Application application, NotificationConfig config) {
        // A new default notifier for each push; nothing is kept between pushes.
        new DefaultActivityNotificationImpl().notification(application, config);
    }

    /**
     * The ticket service has no message state to query.
     */
    @Override
    public IMessageStateManager messageStateManager(Context context) {
        return null;
    }

    @Override
    public boolean didReceiveLinkOneMessage(int category, String payload) {
        // False for every category: no link-one message is handled here.
        return false;
    }
}
