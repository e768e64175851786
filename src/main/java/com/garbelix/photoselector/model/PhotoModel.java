/*
 * Serializable holder of one MediaStore item's fields and selection state, so lists of it can
 * travel in Intent extras between the selector screens.
 */
package com.garbelix.photoselector.model;

import java.io.Serializable;

/**
 * One image or video of the device's MediaStore, as the selector lists and returns it.
 */
public class PhotoModel implements Serializable {
    /**
     * Pinned to 1 so a serialized PhotoModel still deserializes after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * "image" or "video".
     */
    private String type;
    /**
     * File path of the media; the previews and save2AppPath read the file from here.
     */
    private String originalPath;
    /**
     * The MediaStore row id.
     */
    private long id;
    /**
     * Kept as text; MixedSelectorDomain parses it as a number and sorts a value it can't parse as
     * 0.
     */
    private String dateAdded;
    /**
     * Size in bytes.
     */
    private long resourceSize;
    private boolean checked;
    /**
     * Position in the selection, from 1.
     */
    private int index;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getResourceSize() {
        return resourceSize;
    }

    public void setResourceSize(long resourceSize) {
        this.resourceSize = resourceSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
