/*
 * Decides whether the app may read a file path before the path is used. Paths inside the
 * application's cache or files directories always pass. External paths pass only when the read and
 * write storage permissions are both held and the device runs API level 28 or lower.
 */
package com.syvitia.wrapper.sdk.incident;

import android.Manifest;
import android.os.Build;

import com.syvitia.util.LogUtils;
import com.garbelix.operations.utils.PermissionsChecker;
import com.syvitia.wrapper.util.FileHelper;
import com.unity3d.player.UnityPlayer;

public class IGGIncidentChecker {
    private static final String TAG = "IGGIncidentChecker";
    /**
     * 检测读取外部文件权限
     */
    public static boolean canReadFile(String file) {
        boolean isInnerDir = FileHelper.isFileInCacheDir(
                UnityPlayer.currentActivity.getApplication(), file)
                || FileHelper
                .isFileInFileDir(UnityPlayer.currentActivity.getApplication(), file);
        if (!isInnerDir) {
            // From API 29 onward, an external path falls straight through to the log line and
            // false, whatever permissions are granted.
            if (Build.VERSION.SDK_INT <= 28) {
                boolean lacksPermissions = PermissionsChecker
                        .lacksPermissions(UnityPlayer.currentActivity.getApplication(),
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!lacksPermissions) {
                    return true;
                }
            }
            LogUtils.i(TAG,"you can not read external file，please check reading file Permissions ");
            return false;
        }
        return true;
    }
}
