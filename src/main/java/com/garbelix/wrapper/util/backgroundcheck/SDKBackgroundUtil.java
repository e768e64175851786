/*
 * Decides whether the app is in the foreground by API level: below 21 it asks DeviceUtil, which
 * needs the GET_TASKS permission. From 21 on it reads the activity count that GPCBaseApplication's
 * lifecycle callbacks keep.
 */
package com.garbelix.wrapper.util.backgroundcheck;

import android.content.Context;
import android.util.Log;

import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.operations.utils.PermissionsChecker;

public class SDKBackgroundUtil {

    private static final String TAG = "GPCSDKBackgroundUtil";

    public static boolean isGPCSDKAppInForeground(Context context){
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG,"DeviceUtil.isAppInForeground");
            if (PermissionsChecker.lacksPermissions(context,"android.permission.GET_TASKS")) {
                // A missing permission is reported as an unchecked exception rather than false, so
                // callers on old devices must handle it.
                throw new RuntimeException("need permission GET_TASKS");
            } else {
                Log.i(TAG,"Get permission GET_TASKS");
                return DeviceUtil.isAppInForeground(context);
            }
        }else{
            Log.i(TAG,"GPCSDKActivityStatistics getCount:" +SDKActivityStatistics.sharedInstance().getCount());
            // A count of 1 or more means at least one started activity, so the result is true; 0
            // gives false.
            return SDKActivityStatistics.sharedInstance().getCount() > 0;
        }
    }
}
