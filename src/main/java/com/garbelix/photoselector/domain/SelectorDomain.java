package com.garbelix.photoselector.domain;

import com.garbelix.photoselector.ui.PhotoSelectorActivity.OnLocalAlbumListener;
import com.garbelix.photoselector.ui.PhotoSelectorActivity.OnLocalReccentListener;

/**
 * Where the selector gets its media: it reads MediaStore off the main thread and answers on it.
 */
public interface SelectorDomain {
    /**
     * The recent media, newest first.
     */
    void getReccent(OnLocalReccentListener listener);

    /**
     * The albums, the recent pictures first.
     */
    void updateAlbum(OnLocalAlbumListener listener);

    /**
     * The media of one album, newest first.
     */
    void getAlbum(String name, OnLocalReccentListener listener);
}
