/*
 * Builds its layout in code: a black ScrollView holding a vertical list with one full-width
 * ImageView per PhotoModel from the "photos" extra. A video shows a 480 by 480 thumbnail and opens
 * VideoPreviewActivity with its content URI when tapped. An image loads from its file path when
 * that file exists, or else from its MediaStore content URI. Without extras or without the list,
 * the screen stays empty.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.CommonUtils;
import com.garbelix.photoselector.util.ThumbnailUtils;

import java.io.File;
import java.util.List;

/**
 * Shows the picked or uploading media ("photos") one under the other; a video opens its player
 * when tapped.
 */
public class MixedPreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.BLACK);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        setContentView(scroll);

        List<PhotoModel> photos = null;
        if (getIntent().getExtras() != null) {
            // An unchecked cast: the sender must put a serializable List of PhotoModel under
            // "photos".
            photos = (List<PhotoModel>) getIntent().getExtras().getSerializable("photos");
        }
        if (photos == null) {
            return;
        }
        for (final PhotoModel photo : photos) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            // adjustViewBounds with a wrap_content height keeps each image's aspect ratio at full
            // width.
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if ("video".equals(photo.getType())) {
                // The URI comes from the row id: id 42 appends "/42" to the external video URI.
                final String playUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photo.getId()).toString();
                ThumbnailUtils.loadThumbnailAsync(this, new Size(480, 480), photo, image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("PlayUri", playUri);
                        // VideoPreviewActivity receives the URI under the "PlayUri" key.
                        CommonUtils.launchActivity(MixedPreviewActivity.this, VideoPreviewActivity.class, args);
                    }
                });
            } else if (!TextUtils.isEmpty(photo.getOriginalPath()) && new File(photo.getOriginalPath()).exists()) {
                // Checked for existence first, so a deleted path falls through to the content URI.
                image.setImageURI(Uri.fromFile(new File(photo.getOriginalPath())));
            } else {
                image.setImageURI(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getId()));
            }
            list.addView(image);
        }
    }

}
