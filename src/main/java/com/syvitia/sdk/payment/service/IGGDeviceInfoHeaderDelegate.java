package com.syvitia.sdk.payment.service;

import android.os.Build;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

/**
 * The device the payment is made on, in the headers of each payment server request: the SDK's
 * device id (UIID), the model and the Android version.
 */
public class IGGDeviceInfoHeaderDelegate implements HTTPRequestHeadersDelegate {

    @Override
    public HashMap<String, String> getHeaders() {
        // A fresh map on each call, so a caller may change it without touching later requests.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("IGG-UIID", IGGIdsManager.sharedInstance().getUIID());
        // String.valueOf turns a missing model or release into the text "null" rather than leaving
        // the header out.
        headers.put("IGG-Device-Model", String.valueOf(Build.MODEL));
        headers.put("IGG-OS-Version", String.valueOf(Build.VERSION.RELEASE));
        return headers;
    }
}
