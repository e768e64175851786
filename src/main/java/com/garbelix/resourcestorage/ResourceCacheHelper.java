package com.garbelix.resourcestorage;

import android.content.Context;

import com.garbelix.operations.migrate.utils.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The resource storage's download cache: the folder ops/resourcestorage/cache under the app's
 * cache folder, kept under a capacity in megabytes (oldest files go first). cleanCache() empties
 * the cache, setCapacity(int) sets the capacity.
 */
public class ResourceCacheHelper {

    public static final String TAG = "ResourceCacheHelper";
    public static final String CACHE_DIR = "ops/resourcestorage/cache";
    public static final int DEFAULT_CAPACITY_MB = 100;

    public File cacheDir;

    /**
     * 100 MB is 104,857,600 bytes. The long factors keep the product out of int arithmetic.
     */
    public long capacityBytes = DEFAULT_CAPACITY_MB * 1024L * 1024L;

    public ResourceCacheHelper(Context context) {
        // getExternalCacheDir() returns null when external storage is not available. The internal
        // cache folder is used then.
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = new File(root, CACHE_DIR);
        // The result of mkdirs is not checked. If the folder is missing, listFiles() gives null
        // and every method here returns without doing anything.
        cacheDir.mkdirs();
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Deletes every cached file.
     */
    public void cleanCache() {
        // Only entries directly in the folder are deleted. A non-empty subfolder cannot be deleted
        // and is only logged.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                Log.w(TAG, "can't delete " + file);
            }
        }
    }

    /**
     * Sets the capacity in megabytes and deletes the oldest files until the cache fits in it.
     */
    public void setCapacity(int capacityMB) {
        // A negative capacity counts as 0, which deletes every file. 3000 MB is 3,145,728,000
        // bytes, which is past the int range, hence the long factors.
        capacityBytes = Math.max(0, capacityMB) * 1024L * 1024L;
        trim();
    }

    public void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Oldest last-modified first, so the files written least recently go first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= capacityBytes) {
                break;
            }
            // The length is read before the delete, because a deleted file reports 0.
            long length = file.length();
            // The total drops only for files that were really deleted. A file that cannot be
            // deleted still counts, so the loop can end above capacity.
            if (file.delete()) {
                total -= length;
            }
        }
    }
}
