/*
 * Reads images through AlbumController. Each public request runs its query on ExcutorUtils and
 * posts the result to the main looper, so listeners are always called on the UI thread. Subclasses
 * change what is read by overriding recent, albums and album, while the threading and delivery
 * stay here. sortAlbums orders the albums before they are handed over.
 */
package com.garbelix.photoselector.domain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbelix.photoselector.controller.AlbumController;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorActivity.OnLocalAlbumListener;
import com.garbelix.photoselector.ui.PhotoSelectorActivity.OnLocalReccentListener;
import com.garbelix.photoselector.util.ExcutorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Images only.
 */
public class PhotoSelectorDomain implements SelectorDomain {
    protected final AlbumController albumController;
    /**
     * Bound to the main looper, so posting to it works from any worker thread.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PhotoSelectorDomain(Context context) {
        albumController = new AlbumController(context);
    }

    @Override
    public void getReccent(final OnLocalReccentListener listener) {
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on the worker thread; only the listener call is posted.
                deliver(listener, recent());
            }
        });
    }

    @Override
    public void updateAlbum(final OnLocalAlbumListener listener) {
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Both reading and sorting happen off the main thread; the list reaches
                // onAlbumLoaded as sorted here.
                final List<AlbumModel> albums = sortAlbums(albums());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAlbumLoaded(albums);
                    }
                });
            }
        });
    }

    @Override
    public void getAlbum(final String name, final OnLocalReccentListener listener) {
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                deliver(listener, album(name));
            }
        });
    }

    /**
     * These hooks run on the worker thread; MixedSelectorDomain overrides each one to add videos.
     */
    protected List<PhotoModel> recent() {
        return albumController.getCurrent();
    }

    protected Collection<AlbumModel> albums() {
        return albumController.getAlbums().values();
    }

    protected List<PhotoModel> album(String name) {
        return albumController.getAlbum(name);
    }

    /**
     * Shared by getReccent and getAlbum, so both answer on the main thread the same way.
     */
    protected void deliver(final OnLocalReccentListener listener, final List<PhotoModel> photos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPhotoLoaded(photos);
            }
        });
    }

    /**
     * Highest order first (the recent pictures), then by name.
     */
    protected static List<AlbumModel> sortAlbums(Collection<AlbumModel> albums) {
        List<AlbumModel> list = new ArrayList<>(albums);
        Collections.sort(list, new Comparator<AlbumModel>() {
            @Override
            public int compare(AlbumModel a, AlbumModel b) {
                if (a.getOrder() != b.getOrder()) {
                    // With orders 1 and 0, b minus a is negative for the order-1 album, putting it
                    // first. Equal orders fall back to String.compareTo, where uppercase sorts
                    // before lowercase.
                    return b.getOrder() - a.getOrder();
                }
                return a.getName().compareTo(b.getName());
            }
        });
        return list;
    }
}
