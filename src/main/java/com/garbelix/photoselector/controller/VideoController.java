/*
 * Reads videos from the external MediaStore and turns each into a PhotoModel of type "video". A
 * row is kept only when its MIME type equals the one MimeTypeMap gives for "mp4" and its path ends
 * in ".mp4". No size threshold applies. getCurrent and getAlbum walk date-sorted rows from last to
 * first, so they return newest first. getAlbums builds a recent album plus one album per bucket
 * display name. The methods share only the ContentResolver taken in the constructor.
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

public class VideoController {
    private static final String TAG = "VideoController";
    private Context context;
    private ContentResolver resolver;

    public VideoController(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * Its single "?" is bound by containMP4SelectionArgs, so the two are passed to a query as a
     * pair.
     */
    private String containMP4Selection() {
        return MediaStore.Video.Media.MIME_TYPE + "=?" ;
    }

    private String notContainGifSelection() {
        return MediaStore.Images.Media.MIME_TYPE + "<>?" ;
    }

    private String[] notContainGifSelectionArgs() {
        String[] selectionArgs = new String[] {MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")
        };
        return selectionArgs;
    }

    private String[] containMP4SelectionArgs() {
        // One element, matching the one placeholder: the MIME type mapped from the "mp4"
        // extension.
        String[] selectionArgs = new String[] {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4")
        };
        return selectionArgs;
    }

    public List<PhotoModel> getCurrent() {
        // DATE_ADDED without a direction sorts ascending, so the last row is the newest video.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media._ID},
                containMP4Selection(),
                containMP4SelectionArgs(),
                MediaStore.Video.Media.DATE_ADDED);
        try {
            // moveToNext only confirms the cursor has a row; moveToLast then starts the backward
            // walk at the newest entry.
            if(null != cursor && cursor.moveToNext()) {
                List<PhotoModel> currentInfoList = new ArrayList<PhotoModel>();
                PhotoModel photoModel = null;
                cursor.moveToLast();
                do {
                    photoModel = new PhotoModel();
                    photoModel.setType("video");
                    photoModel.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    photoModel.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    photoModel.setDateAdded(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                    photoModel.setResourceSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));

                    // The path test is case-sensitive, so "clip.MP4" is dropped even though its
                    // MIME type matched. Inside the do-while, continue still runs moveToPrevious.
                    if(!isMp4(photoModel.getOriginalPath())) {
                        continue;
                    }

                    currentInfoList.add(photoModel);
                } while (cursor.moveToPrevious());
                return currentInfoList;
            }
        } catch (Exception e) {
            Log.e(TAG,"",e);
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        // Reached on a null cursor, no matching rows, or a logged exception; callers never get
        // null.
        return new ArrayList<PhotoModel>();
    }

    public Map<String,AlbumModel> getAlbums() {
        // Declared before the query so this same map is returned on every path, including after an
        // exception partway through the loop.
        Map<String,AlbumModel> albumsMap = new HashMap<String, AlbumModel>();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                containMP4Selection(),
                containMP4SelectionArgs(),
                null);
        try {
            if(null != cursor && cursor.moveToNext()) {
                String albumName = null;
                PhotoModel photoModel = null;
                AlbumModel albumModel = null;
                AlbumModel bucketAlbumModel = null;
                cursor.moveToLast();
                // --- add recently album
                albumName = context.getString(R.string.ops_a_recent_pictures);
                albumModel = new AlbumModel(albumName, 0, null, true);
                albumModel.setOrder(10);
                albumsMap.put(albumName, albumModel);
                // The recent album count rises for every row the query returns, before the ".mp4"
                // path check. The cover and bucket albums, by contrast, take only rows that pass
                // that check.
                do {
                    // --- 当前专辑图片加1
                    albumModel.increaseCount();
                    albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                    photoModel = new PhotoModel();
                    photoModel.setType("video");
                    photoModel.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    photoModel.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    photoModel.setDateAdded(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));

                    // Rows failing the path check skip the cover and bucket steps; continue still
                    // moves the cursor back.
                    if(!isMp4(photoModel.getOriginalPath())) {
                        continue;
                    }

                    // use picture in list as cover layout
                    if (null == albumModel.getPhotoModel()) {
                        // The first row that passes the path check becomes the recent album's
                        // cover. Resource size is not set on these models.
                        albumModel.setPhotoModel(photoModel);
                    }

                    // A video with no bucket name appears only in the recent album's count and
                    // cover.
                    if (TextUtils.isEmpty(albumName)) {
                        continue;
                    }
                    // For an existing bucket, its first cover is kept and its count grows by one.
                    if (albumsMap.containsKey(albumName)) {
                        bucketAlbumModel = albumsMap.get(albumName);
                        if (null != bucketAlbumModel) {
                            if (null == bucketAlbumModel.getPhotoModel()) {
                                bucketAlbumModel.setPhotoModel(photoModel);
                            }
                            bucketAlbumModel.increaseCount();
                        }
                    } else {
                        // --- 添加专辑
                        bucketAlbumModel = new AlbumModel(albumName, 1, photoModel, false);
                        // A new bucket starts at count 1 with this video as its cover. Two ".mp4"
                        // rows in bucket "Movies" end with a count of 2.
                        bucketAlbumModel.setPhotoModel(photoModel);
                        albumsMap.put(albumName, bucketAlbumModel);
                    }
                } while (cursor.moveToPrevious());
                return albumsMap;
            }
        } catch (Exception e) {
            Log.e(TAG,"",e);
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return albumsMap;
    }

    public List<PhotoModel> getAlbum(String albumName) {
        // The arguments bind in order: albumName for the bucket name and the mp4 MIME type for the
        // second placeholder.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media._ID},
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? AND "+ MediaStore.Video.Media.MIME_TYPE + " = ?",//查看专辑下的全部视频
                new String[] { albumName,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4")},
                MediaStore.Video.Media.DATE_ADDED);
        try {
            if(null != cursor && cursor.moveToNext()) {
                List<PhotoModel> photoModelList = new ArrayList<PhotoModel>();
                PhotoModel photoModel = null;
                cursor.moveToLast();
                do {
                    photoModel = new PhotoModel();
                    photoModel.setType("video");
                    photoModel.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    photoModel.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    photoModel.setDateAdded(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                    photoModel.setResourceSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));

                    // Same case-sensitive ".mp4" suffix check as getCurrent, applied after the
                    // MIME filter in the query.
                    if(!isMp4(photoModel.getOriginalPath())) {
                        continue;
                    }

                    photoModelList.add(photoModel);

                } while (cursor.moveToPrevious());
                return photoModelList;
            }
        } catch (Exception e) {
            Log.e(TAG,"",e);
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return new ArrayList<PhotoModel>();
    }

    /**
     * Uses String.endsWith, so only a lower-case ".mp4" suffix passes. A null path throws
     * NullPointerException, which the caller's catch logs. The caller then returns an empty list,
     * or in getAlbums the map built so far.
     */
    private boolean isMp4(String path) {
        if(path.endsWith(".mp4")) {
            return true;
        }
        return false;
    }
}
