/*
 * Lifecycle contract for a push service: a support check, setup, teardown and destroy.
 */
package com.syvitia.wrapper.sdk.push;

public interface IIGGPushNotification {

    boolean isSupported();

    void initialize();

    void uninitialize();

    void onDestroy();
}
