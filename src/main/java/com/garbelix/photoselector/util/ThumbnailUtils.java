/*
 * Loads MediaStore thumbnails for PhotoModel items into ImageViews. loadThumbnailAsync first
 * checks BitmapManager; on a miss it shows a loading drawable and picks the video or image path.
 * Decoding runs on the ExcutorUtils pool, and the result is posted back to the view's thread with
 * View.post; loaded bitmaps go into BitmapManager. From Android Q the requested size is passed to
 * ContentResolver.loadThumbnail; older releases use MINI_KIND thumbnails and ignore the size.
 */
package com.garbelix.photoselector.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.widget.ImageView;

import com.garbelix.photoselector.model.PhotoModel;
import com.brateno.R;

import java.io.IOException;

public class ThumbnailUtils {
    private static final String TAG = "ThumbnailUtils";

    public static void loadThumbnailAsync(Context context, Size thumbnailSize, final PhotoModel photoModel, ImageView imageview) {
        Bitmap bitmap = BitmapManager.load(photoModel);
        if (bitmap == null) {
            imageview.setImageResource(R.drawable.ops_a_ic_tsh_loading);
            // Only the exact type "video" takes the video path; every other type, including null,
            // is loaded as an image.
            if ("video".equals(photoModel.getType())) {
                loadVideoThumbnailAsync(context, thumbnailSize, photoModel, imageview);
            } else {
                loadImageThumbnailAsync(context, thumbnailSize, photoModel, imageview);
            }
        } else {
            imageview.setImageBitmap(bitmap);
        }
    }

    public static void loadVideoThumbnailAsync(Context context, Size thumbnailSize, final PhotoModel photoModel, ImageView imageview) {
        loadVideoThumbnailAsync(context, thumbnailSize, photoModel.getId(), new OnLoadResult() {
            @Override
            public void onFinished(Bitmap bitmap) {
                // onFinished runs on a pool thread or, after a rejection, on the caller's thread,
                // so the view is only touched inside post.
                if (imageview != null) {
                    imageview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null result or an exception while setting the bitmap shows the
                                // load-failed drawable; only non-null bitmaps are cached.
                                if (bitmap != null) {
                                    imageview.setImageBitmap(bitmap);
                                    BitmapManager.cache(photoModel, bitmap);
                                } else {
                                    imageview.setImageResource(R.drawable.ops_a_ic_tsh_loadfailed);
                                }
                            } catch (Exception e) {
                                imageview.setImageResource(R.drawable.ops_a_ic_tsh_loadfailed);
                            }
                        }
                    });
                }
            }
        });
    }

    public static void loadImageThumbnailAsync(Context context, Size thumbnailSize, final PhotoModel photoModel, ImageView imageview) {
        loadImageThumbnailAsync(context, thumbnailSize, photoModel.getId(), new OnLoadResult() {
            @Override
            public void onFinished(Bitmap bitmap) {
                if (imageview != null) {
                    imageview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Unlike the video path, a null result here leaves the loading
                                // placeholder in place and shows no failure drawable.
                                if (bitmap != null) {
                                    imageview.setImageBitmap(bitmap);
                                }
                                BitmapManager.cache(photoModel, bitmap);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * mediaId is the MediaStore video row id. The result, possibly null, goes to loadResult off the
     * UI thread.
     */
    public static void loadVideoThumbnailAsync(final Context context, final Size thumbnailSize, final long mediaId, final OnLoadResult loadResult) {
        // If the pool rejects the task, ExcutorUtils runs the decode synchronously on the calling
        // thread.
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadVideoThumbnail(context, thumbnailSize, mediaId);
                loadResult.onFinished(bitmap);
            }
        });
    }

    /**
     * This is the image counterpart of the video loader above, with the same threading and
     * null-result behaviour.
     */
    public static void loadImageThumbnailAsync(final Context context, final Size thumbnailSize, final long mediaId, final OnLoadResult loadResult) {
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadImageThumbnail(context, thumbnailSize, mediaId);
                loadResult.onFinished(bitmap);
            }
        });
    }

    /**
     * From Q onward an IOException is logged and turned into null. Before Q the call is
     * MediaStore.Video.Thumbnails.getThumbnail with MINI_KIND, and thumbnailSize is unused.
     */
    public static Bitmap loadVideoThumbnail(Context context, Size thumbnailSize, long mediaId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                return context.getContentResolver()
                        .loadThumbnail(ContentUris
                                        .withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId),
                                thumbnailSize, null);
            } catch (IOException ex) {
                Log.e(TAG, "", ex);
            }
            return null;
        } else {
            return MediaStore.Video.Thumbnails
                    .getThumbnail(context.getContentResolver(),
                            mediaId, MediaStore.Video.Thumbnails.MINI_KIND, null);
        }
    }

    /**
     * This mirrors loadVideoThumbnail but reads from the Images collection and its Thumbnails
     * table.
     */
    public static Bitmap loadImageThumbnail(Context context, Size thumbnailSize, long mediaId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                return context.getContentResolver()
                        .loadThumbnail(ContentUris
                                .withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId),
                                thumbnailSize, null);
            } catch (IOException ex) {
                Log.e(TAG, "", ex);
            }
            return null;
        } else {
            return MediaStore.Images.Thumbnails
                    .getThumbnail(context.getContentResolver(),
                            mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        }
    }

    /**
     * Receives the decoded bitmap, or null, on whatever thread did the decoding.
     */
    public interface OnLoadResult {
        void onFinished(Bitmap bitmap);
    }
}
