/*
 * Reads still images from the device's external MediaStore, leaving out GIFs and files of about 10
 * KB or less, and turns each row into a PhotoModel of type "image". getCurrent and getAlbum walk
 * the cursor from its last row back to its first, and rows are sorted by date added ascending, so
 * their lists run newest first. getAlbums builds one map holding a "recent" album that counts
 * every kept photo, plus one album per bucket display name. The three public methods share only
 * the ContentResolver taken from the Context in the constructor, so they can be called in any
 * order.
 */
package com.garbelix.photoselector.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.brateno.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumController {
    private static final String TAG = "AlbumController";
    /**
     * Kept only so getAlbums can look up the localized name of the recent album.
     */
    private Context context;
    private ContentResolver resolver;

    public AlbumController(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * filter out *.gif
     */
    private String notContainGifSelection() {
        // The single "?" is filled by notContainGifSelectionArgs, so the two must always be passed
        // to the same query together.
        return MediaStore.Images.Media.MIME_TYPE + "<>?" ;
    }

    private String[] notContainGifSelectionArgs() {
        // One element, matching the one placeholder: the MIME type that MimeTypeMap maps the "gif"
        // extension to.
        String[] selectionArgs = new String[] {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")
        };
        return selectionArgs;
    }

    /**
     * get current photos
     */
    public List<PhotoModel> getCurrent() {
        // No direction is given after DATE_ADDED, so SQL sorts ascending and the oldest row comes
        // first.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media._ID},
                notContainGifSelection(),
                notContainGifSelectionArgs(),
                MediaStore.Images.Media.DATE_ADDED);
        try {
            // moveToNext only tests that at least one row exists; moveToLast then jumps to the
            // newest row, where the backward walk starts.
            if (null != cursor && cursor.moveToNext()) {
                List<PhotoModel> currentInfoList = new ArrayList<PhotoModel>();
                PhotoModel photoModel = null;
                cursor.moveToLast();
                long bytes = 0;
                do {
                    bytes = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)); // byte
                    // 10 KB here is 1024 * 10 = 10240 bytes: a 10240-byte file is skipped and a
                    // 10241-byte file is kept. Inside a do-while, continue jumps to the
                    // moveToPrevious condition, so a skipped row still moves the cursor back.
                    if(bytes <= 1024 * 10) { // if not more than 10k, for example:avatar, does not display
                        continue;
                    }
                    photoModel = new PhotoModel();
                    photoModel.setType("image");
                    photoModel.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    photoModel.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    photoModel.setDateAdded(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                    photoModel.setResourceSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
                    currentInfoList.add(photoModel);
                } while (cursor.moveToPrevious());
                return currentInfoList;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        // Reached when the cursor is null, the query returns no rows, or an exception was logged,
        // so callers always get a non-null list.
        return new ArrayList<PhotoModel>();
    }

    /**
     * get Albums
     */
    public Map<String, AlbumModel> getAlbums() {
        // Created before the query so it can be returned on every path. If an exception is thrown
        // mid-loop, the albums built so far are returned.
        Map<String, AlbumModel> albumsMap = new HashMap<String, AlbumModel>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                notContainGifSelection(),
                notContainGifSelectionArgs(),
                null);
        try {
            if (null != cursor && cursor.moveToNext()) {
                String albumName = null;
                PhotoModel photoModel = null;
                AlbumModel albumModel = null;
                AlbumModel bucketAlbumModel = null;

                cursor.moveToLast();
                // --- add a recent album which has all photos
                albumName = context.getString(R.string.ops_a_recent_pictures);
                albumModel = new AlbumModel(albumName, 0, null, true);
                albumModel.setOrder(10);
                albumsMap.put(albumName, albumModel);
                int bytes = 0;
                do {
                    // The test here is strictly less than 10240, so a file of exactly 10240 bytes
                    // is kept and counted. Each row that passes raises the recent album count
                    // before its bucket name is checked.
                    bytes = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)); // byte
                    if (bytes < 1024 * 10) { // if less than 10k, for example:avatar, does not display
                        continue;
                    }
                    // --- picture count for current
                    albumModel.increaseCount();
                    albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    photoModel = new PhotoModel();
                    photoModel.setType("image");
                    photoModel.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    photoModel.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    photoModel.setDateAdded(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                    // use first photoModel in list as current
                    if (null == albumModel.getPhotoModel()) {
                        // The first kept photo becomes the recent album's cover. Photo models
                        // built here carry no resource size.
                        albumModel.setPhotoModel(photoModel);
                    }

                    // A row with a null or empty bucket name still counts toward the recent album
                    // but creates no bucket album.
                    if (TextUtils.isEmpty(albumName)) {
                        continue;
                    }

                    // For a bucket already in the map, the first photo seen stays as its cover and
                    // only the count grows.
                    if (albumsMap.containsKey(albumName)) {
                        bucketAlbumModel = albumsMap.get(albumName);
                        if (null != bucketAlbumModel) {
                            if (null == bucketAlbumModel.getPhotoModel()) {
                                bucketAlbumModel.setPhotoModel(photoModel);
                            }
                            bucketAlbumModel.increaseCount();
                        }
                    } else {
                        // --- add albums
                        bucketAlbumModel = new AlbumModel(albumName, 1, photoModel, false);
                        // A new bucket starts at count 1 with this photo as its cover. For
                        // example, three kept photos in bucket "Camera" give that album a count of
                        // 3 (1, then 2, then 3), and the recent album's count rises by 3 as well.
                        bucketAlbumModel.setPhotoModel(photoModel);
                        albumsMap.put(albumName, bucketAlbumModel);
                    }
                } while (cursor.moveToPrevious());
                return albumsMap;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return albumsMap;
    }

    /**
     * get photos with folder
     * @param albumName
     * @return
     */
    public List<PhotoModel> getAlbum(String albumName) {
        // The arguments bind in order: albumName fills the bucket placeholder and the GIF MIME
        // type fills the second one.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media._ID},
                // --- 相册中不展示gif图片
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? AND "+
                MediaStore.Images.Media.MIME_TYPE + "<>?",
                new String[] { albumName,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")},
                MediaStore.Images.Media.DATE_ADDED);
        try {
            if (null != cursor && cursor.moveToNext()) {
                List<PhotoModel> photoModelList = new ArrayList<PhotoModel>();
                // The rows are sorted by date added ascending, so walking back from the last row
                // yields the newest photo first.
                cursor.moveToLast();
                long bytes = 0;
                PhotoModel photoModel = null;
                do {
                    bytes = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)); // byte
                    // Same rule as getCurrent: 10240 bytes or less is skipped, and continue still
                    // reaches moveToPrevious.
                    if(bytes <= 1024 * 10) { // if not more than a total of 10k, for example:avatar, does not display
                        continue;
                    }
                    photoModel = new PhotoModel();
                    photoModel.setType("image");
                    photoModel.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    photoModel.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    photoModel.setDateAdded(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                    photoModel.setResourceSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
                    photoModelList.add(photoModel);
                } while (cursor.moveToPrevious());

                return photoModelList;
            }
        } catch (Exception e) {
            Log.e("AlbumController","",e);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        // Returned for a null cursor, an album with no matching rows, or a logged exception.
        return new ArrayList<PhotoModel>();
    }
}
