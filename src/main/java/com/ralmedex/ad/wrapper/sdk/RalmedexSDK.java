/*
 * Stores a non-empty token from trackUninstall as a plain file named igg_ad_info.profile, inside
 * an ad folder in the app's external files directory. The bytes go to a .tmp file next to it
 * first, which is then renamed to the final name. An IOException is printed and swallowed, so the
 * caller never sees a failed save.
 */
package com.ralmedex.ad.wrapper.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RalmedexSDK {

    private static final String TAG = "RalmedexSDK";
    private static final String AD_DIR_NAME = "/ad";
    private static final String IGG_AD_INFO_PROFILE = "igg_ad_info.profile";

    public static void trackUninstall(Context context, String tkn){
        Log.i(TAG,"trackUninstall:" +tkn);
        // A null or empty token is skipped, and any file saved earlier is left as it was.
        if(!TextUtils.isEmpty(tkn)){
            saveDeviceToken(context,tkn);
        }
    }

    private static void saveDeviceToken(Context context, final String devicetoken){
        Log.i(TAG,"saveDeviceToken:" +devicetoken);
        try {
            String targetPath = targetSavePath(context);
            Log.i(TAG,"targetPath:" +targetPath);
            File targetFile = new File(targetPath + ".tmp");
            Log.i(TAG,"targetTmpFile:" +targetFile);
            // Removes a temp file left by an earlier write, so the new file starts empty.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            fileOutputStream.write(devicetoken.getBytes());
            fileOutputStream.close();
            // The finished temp file takes the target name in one rename step.
            new File(targetPath + ".tmp").renameTo(new File(targetPath));
        } catch(IOException e){
            e.printStackTrace();
        }
    }

    private static String targetSavePath(Context context){
        String externalFileDir = context.getExternalFilesDir(null).getPath();
        Log.i(TAG," file dir:" +externalFileDir);
        // For example, an external files directory of /x gives /x/ad/igg_ad_info.profile. The
        // folder is created here so the caller's createNewFile has a parent directory.
        String targetPath = externalFileDir + AD_DIR_NAME + "/" + IGG_AD_INFO_PROFILE;
        File targetDir = new File(externalFileDir + AD_DIR_NAME);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        return targetPath;
    }
}
