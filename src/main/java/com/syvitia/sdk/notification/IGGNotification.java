package com.syvitia.sdk.notification;

import com.garbelix.operations.migrate.notification.Notification;

/**
 * A notification of IGGNotificationCenter; the operations core's Notification under this SDK's
 * name.
 */
public class IGGNotification extends Notification {
    /**
     * Name only; object and userInfo are left to the base class.
     */
    public IGGNotification(String name) {
        super(name);
    }

    /**
     * object is what listeners read, e.g. a LoadedPrimaryAppConfigEvent.
     */
    public IGGNotification(String name, Object object) {
        super(name, object);
    }

    public IGGNotification(String name, Object object, Object userInfo) {
        super(name, object, userInfo);
    }
}
