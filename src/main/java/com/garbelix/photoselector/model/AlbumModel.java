package com.garbelix.photoselector.model;

/**
 * One album (a MediaStore bucket, or the recent pictures) with its count and cover.
 */
public class AlbumModel {
    private String name;
    private int count;
    private PhotoModel photoModel;
    private boolean check;
    /**
     * This is not set by the constructor, so it is 0 until setOrder is called.
     */
    private int order;

    public AlbumModel(String name, int count, PhotoModel photoModel, boolean check) {
        this.name = name;
        this.count = count;
        this.photoModel = photoModel;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    /**
     * This is the only way the count changes after construction.
     */
    public void increaseCount() {
        count++;
    }

    /**
     * The cover.
     */
    public PhotoModel getPhotoModel() {
        return photoModel;
    }

    /**
     * A null cover is allowed; AlbumAdapter shows the load-failed image for it.
     */
    public void setPhotoModel(PhotoModel photoModel) {
        this.photoModel = photoModel;
    }

    /**
     * True for the album shown now.
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Albums are listed by this, highest first.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
