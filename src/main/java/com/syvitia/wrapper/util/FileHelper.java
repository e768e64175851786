package com.syvitia.wrapper.util;

import android.app.Application;

import java.io.File;
import java.io.IOException;

/**
 * Where a file lies among the app's own directories.
 */
public class FileHelper {

    public static boolean isFileInCacheDir(Application application, String path) {
        return isFileIn(application.getCacheDir(), path);
    }

    public static boolean isFileInFileDir(Application application, String path) {
        return isFileIn(application.getFilesDir(), path);
    }

    /**
     * Compares canonical paths, so "a/../" steps and links can't lead out of the directory.
     */
    private static boolean isFileIn(File dir, String path) {
        try {
            // The trailing separator keeps a sibling such as "cache2" from matching the prefix
            // "cache".
            String dirPath = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // A path that can't be resolved counts as outside the directory.
            return false;
        }
    }
}
