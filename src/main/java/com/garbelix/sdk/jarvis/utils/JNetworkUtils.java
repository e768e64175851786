/*
 * Maps the active network's mobile subtype to a generation label for telemetry. It returns "" when
 * there is no mobile connection, and falls back to the subtype name for codes it does not know.
 */
package com.garbelix.sdk.jarvis.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network facts for the telemetry.
 */
public class JNetworkUtils {

    /**
     * The generation of the mobile network the device is on ("2G", "3G", "4G", "5G", or the
     * network's subtype name), or "" when it is not on a mobile network.
     */
    public static String getCellularType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager leaves info null, which leads to the "" result below.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Wi-Fi, Ethernet, or a mobile network that is known but not connected all give "", the
        // same as no network.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        // Several subtype codes share one label. For example, NETWORK_TYPE_HSPAP gives "3G", and
        // both LTE and IWLAN give "4G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                // Any subtype not listed above, such as one added in a newer platform, is reported
                // by its raw name, or as "" when the name is null.
                return info.getSubtypeName() == null ? "" : info.getSubtypeName();
        }
    }
}
