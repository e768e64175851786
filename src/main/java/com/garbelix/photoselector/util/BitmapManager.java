/*
 * Caches media thumbnails in memory for the whole process, keyed by a media item's type and id,
 * and writes MediaStore images out as JPEG files. cache, load and release are synchronized on the
 * class and share the static map. Values are soft references, so the garbage collector can reclaim
 * a bitmap while its entry stays in the map. release recycles every bitmap it can still reach and
 * empties the map, so it should only run once no view still draws those bitmaps.
 */
package com.garbelix.photoselector.util;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.garbelix.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapManager {
    /**
     * Keys have the form type + "_" + id; for example, type "video" and id 42 give the key
     * "video_42".
     */
    public static Map<String, SoftReference<Bitmap>> sBitmapCache = new HashMap<>();

    public static synchronized void cache(PhotoModel photoModel, Bitmap bitmap) {
        try {
            // A second cache call for the same item replaces the earlier reference. Any exception,
            // such as a null model, is swallowed, so caching is best effort.
            sBitmapCache.put(photoModel.getType() + "_" + photoModel.getId(), new SoftReference<>(bitmap));
        } catch (Exception e) {
        }
    }

    public static synchronized Bitmap load(PhotoModel photoModel) {
        try {
            // A missing key and a reclaimed bitmap both end up returning null, so callers treat
            // null as a cache miss and reload.
            if (!sBitmapCache.containsKey(photoModel.getType() + "_" + photoModel.getId())) {
                return null;
            }
            SoftReference<Bitmap> reference = sBitmapCache.get(photoModel.getType() + "_" + photoModel.getId());
            if (reference != null) {
                return reference.get();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static synchronized void release() {
        try {
            // Entries are removed through the iterator so the map can shrink while it is being
            // walked without a concurrent modification error.
            Iterator<SoftReference<Bitmap>> iterator = sBitmapCache.values().iterator();
            while (iterator.hasNext()) {
                SoftReference<Bitmap> reference = iterator.next();
                if (reference == null) {
                    iterator.remove();
                    continue;
                }
                Bitmap bitmap = reference.get();
                if (bitmap == null) {
                    iterator.remove();
                    continue;
                }
                // The isRecycled check keeps a bitmap from being recycled twice. Recycling frees
                // its pixel memory at once instead of waiting for collection.
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                iterator.remove();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a content URI from the MediaStore image id and decodes it with Universal Image
     * Loader's blocking loadImageSync. It then writes the image as a JPEG at quality 100 to
     * targetLocation/newFileName. It returns null when decoding yields no bitmap; an IOException
     * is printed instead of thrown.
     */
    public static File copyFileByImageId(long imageId, String targetLocation, String newFileName) {
        String fileUriStr = ContentUris
                .withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId).toString();
        FileOutputStream outputStream = null;
        File newFile = null;
        try {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(fileUriStr);
            if (bitmap == null) {
                return null;
            }
            newFile = new File(targetLocation, newFileName);
            outputStream = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle whether or not compress and flush
            // succeed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return newFile;
    }
}
