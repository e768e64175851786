/*
 * Builds a single ImageView in code, fit-centered on black, shows the URI string from "PlayUri",
 * and finishes on any tap.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows one image full screen ("PlayUri", its content URI); a tap closes it.
 */
public class PhotoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String uri = getIntent().getStringExtra("PlayUri");
        // Without the extra the screen is only black, and a tap still closes it.
        if (uri != null) {
            image.setImageURI(Uri.parse(uri));
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The image view is the whole content, so a tap anywhere reaches the click listener.
        setContentView(image);
    }
}
