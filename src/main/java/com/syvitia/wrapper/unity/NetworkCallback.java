/*
 * Callback contract for reporting a fetched Wi-Fi SSID and network changes carrying an int.
 */
package com.syvitia.wrapper.unity;

public interface NetworkCallback {
    void onFetchWifi(String ssid);
    void onNetworkChanged(int service);
}
