/*
 * Adds videos to the image-only domain: each of the three queries reads VideoController as well as
 * AlbumController and combines the results. The base class still runs the queries on a worker
 * thread and posts them to the main thread.
 */
package com.garbelix.photoselector.domain;

import android.content.Context;

import com.garbelix.photoselector.controller.VideoController;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Images and videos together: lists are merged newest first, albums of the same name are one.
 */
public class MixedSelectorDomain extends PhotoSelectorDomain {
    private final VideoController videoController;

    public MixedSelectorDomain(Context context) {
        super(context);
        videoController = new VideoController(context);
    }

    @Override
    protected List<PhotoModel> recent() {
        return merge(albumController.getCurrent(), videoController.getCurrent());
    }

    @Override
    protected List<PhotoModel> album(String name) {
        return merge(albumController.getAlbum(name), videoController.getAlbum(name));
    }

    @Override
    protected Collection<AlbumModel> albums() {
        // Copying the map keeps video-only albums out of the map albumController returned, but the
        // AlbumModel objects are shared, so their counts are raised in place.
        Map<String, AlbumModel> albums = new HashMap<>(albumController.getAlbums());
        for (AlbumModel video : videoController.getAlbums().values()) {
            AlbumModel album = albums.get(video.getName());
            if (album == null) {
                albums.put(video.getName(), video);
                continue;
            }
            // AlbumModel offers only increaseCount, so the video count is added one step at a
            // time: 12 images and 3 videos make 15.
            for (int i = 0; i < video.getCount(); i++) {
                album.increaseCount();
            }
            // The image cover wins; the video's cover is used only when the image album has none.
            if (album.getPhotoModel() == null) {
                album.setPhotoModel(video.getPhotoModel());
            }
        }
        return albums.values();
    }

    private static List<PhotoModel> merge(List<PhotoModel> images, List<PhotoModel> videos) {
        List<PhotoModel> all = new ArrayList<>(images);
        all.addAll(videos);
        Collections.sort(all, new Comparator<PhotoModel>() {
            @Override
            public int compare(PhotoModel a, PhotoModel b) {
                // The arguments are swapped to sort descending: dateAdded 200 comes before 100.
                return Long.compare(dateAdded(b), dateAdded(a));
            }
        });
        return all;
    }

    private static long dateAdded(PhotoModel model) {
        try {
            return Long.parseLong(model.getDateAdded());
        } catch (Exception e) {
            // A missing or non-numeric date counts as 0, which sorts that item last.
            return 0;
        }
    }
}
