/*
 * Crop screen. onCreate wires the buttons, lets init() choose the output folder, and decodes the
 * passed photo at a reduced size before handing it to CropImageView. Done cuts the window out of
 * that bitmap, writes it as a JPEG and hands its file URI to onCropImageComplete. Subclasses can
 * override that method to change what happens after a crop. A missing or undecodable photo, or a
 * failed write, ends the screen with RESULT_CANCELED.
 */
package com.garbelix.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.brateno.R;
import com.garbelix.photoselector.model.PhotoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the photo passed under "IMAGE_RESOURCE" in a CropImageView; Done writes
 * the crop as a JPEG into savadirectory and calls onCropImageComplete, Cancel closes with
 * RESULT_CANCELED. Subclasses set savadirectory in init().
 */
public class CropImageActivity extends Activity {
    public static final String TAG = "CropImageActivity";
    public static final String IMAGE_RESOURCE = "IMAGE_RESOURCE";
    /**
     * The longest side the photo is loaded with.
     */
    public static final int MAX_SIDE = 2048;

    /**
     * Folder for the cropped JPEGs. init() sets it and crop() reads it, so it must be set before
     * Done is pressed.
     */
    protected String savadirectory;
    protected CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_crop_activity);
        cropImageView = findViewById(R.id.ops_crop_image);
        findViewById(R.id.ops_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.ops_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        // init() runs before the photo is read. An override can therefore set savadirectory before
        // any crop can happen.
        init();
        PhotoModel photo = (PhotoModel) getIntent().getSerializableExtra(IMAGE_RESOURCE);
        // A missing extra and an unreadable file both end up as a null bitmap below.
        Bitmap bitmap = photo == null ? null : decode(photo.getOriginalPath());
        if (bitmap == null) {
            Log.e(TAG, "no image to crop");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    public void init() {
        savadirectory = getCacheDir().getAbsolutePath();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels. An unreadable file leaves
        // the bounds at -1, so the loop stops at once and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits MAX_SIDE. Example: 5000x3000 gives
        // 5000 > 2048, 2500 > 2048, then 1250, so the sample size is 4 and the result is about
        // 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void crop() {
        File folder = new File(savadirectory);
        folder.mkdirs();
        // The millisecond timestamp keeps successive crops from overwriting each other's files.
        File file = new File(folder, "crop_" + System.currentTimeMillis() + ".jpeg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100. The try-with-resources closes the stream whether or not compress
            // succeeds.
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "can't write " + file, e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Reached only after the file was written, so the URI always points to a complete JPEG.
        onCropImageComplete(cropImageView, new CropImageView.CropResult(Uri.fromFile(file)));
    }

    /**
     * Returns the crop's file URI as the result's data.
     */
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        setResult(RESULT_OK, new Intent().setData(result.getUri()));
        finish();
    }
}
