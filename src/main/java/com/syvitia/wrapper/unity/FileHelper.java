/*
 * Adds up byte sizes for a path: a regular file's own length, or for a directory the lengths of
 * its direct children, logging details for each child. A path that does not exist gives 0.
 */
package com.syvitia.wrapper.unity;

import android.util.Log;

import java.io.File;

public class FileHelper {

    private static final String TAG = "FileHelper";

    public static long getFileSize(String fileDir) {
        long size = 0;
        File file = new File(fileDir);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                for (File childFile : childFiles) {
                    Log.i(TAG, "cache:" + childFile.getAbsolutePath());
                    Log.i(TAG, "cache calc.");
                    Log.i(TAG, "cache totalSpace." + childFile.getTotalSpace());
                    Log.i(TAG, "cache usableSpace." + childFile.getUsableSpace());
                    Log.i(TAG, "cache length." + childFile.length());
                    // A child that is itself a directory adds only its own length and not its
                    // contents, so files nested deeper are not counted.
                    size = size + childFile.length();
                }
            } else {
                size += file.length();
            }
        }

        return size;
    }
}
