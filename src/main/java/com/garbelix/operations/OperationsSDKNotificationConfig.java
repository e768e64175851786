/*
 * Plain holder for the icons and launch activity name that are passed to each module when a remote
 * notification is dispatched.
 */
package com.garbelix.operations;

public class OperationsSDKNotificationConfig {
    /**
     * Icon fields are plain ints and stay zero until set.
     */
    public int smallIcon;
    public int largeIcon;
    public String launchActivityName;

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }

    public void setLaunchActivityName(String launchActivityName) {
        this.launchActivityName = launchActivityName;
    }
}
