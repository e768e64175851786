/*
 * The view type of a grid cell, with two callback interfaces. One reports a tap by position. The
 * other reports a change of a photo's check box, with its model, the button and the new state.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.garbelix.photoselector.model.PhotoModel;

/**
 * One cell of the selector's grid (the root of ops_a_layout_ts_photoitem).
 */
public class PhotoItem extends RelativeLayout {

    public PhotoItem(Context context) {
        super(context);
    }

    public PhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface onItemClickListener {
        void onItemClick(int position);
    }

    public interface onPhotoItemCheckedListener {
        void onCheckedChanged(PhotoModel model, CompoundButton buttonView, boolean isChecked);
    }
}
