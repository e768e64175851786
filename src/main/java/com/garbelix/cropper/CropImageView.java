/*
 * Holds the bitmap and a crop rectangle in the bitmap's own pixels. onDraw maps both into the view
 * with one uniform scale and centring, then darkens the four bands around the window and frames
 * it. Touch drags are turned from view pixels into image pixels with the same scale() and passed
 * to moveCropWindow, which clamps the window inside the image. getCroppedImage cuts out exactly
 * cropRect, so what is drawn and what is saved agree.
 */
package com.garbelix.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brateno.R;

/**
 * Shows an image fitted into the view with a square crop window, the largest that fits, which
 * the user drags over the part to keep. The window is kept in the image's own pixels.
 */
public class CropImageView extends View {

    /**
     * Where a finished crop was written.
     */
    public static class CropResult {
        private final Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    private Bitmap bitmap;
    private final Rect cropRect = new Rect();
    private final Paint outsidePaint = new Paint();
    private final Paint framePaint = new Paint();
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outsidePaint.setColor(context.getResources().getColor(R.color.ops_crop_outside, null));
        framePaint.setColor(context.getResources().getColor(R.color.ops_crop_frame, null));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Picks the largest centred square. Example: a 400x300 image gives side 300, left 50 and
        // top 0, so cropRect becomes (50, 0, 350, 300).
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        cropRect.set(left, top, left + side, top + side);
        invalidate();
    }

    /**
     * The part of the image inside the crop window, or null before an image is set.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    /**
     * Moves the crop window by this many image pixels, keeping it inside the image.
     */
    public void moveCropWindow(int dx, int dy) {
        if (bitmap == null) {
            return;
        }
        // Clamps to [0, imageSize - windowSize]. Example: width 400, window 300, left 50, dx 80
        // gives min(100, 130) = 100.
        int left = Math.max(0, Math.min(bitmap.getWidth() - cropRect.width(), cropRect.left + dx));
        int top = Math.max(0, Math.min(bitmap.getHeight() - cropRect.height(), cropRect.top + dy));
        cropRect.offsetTo(left, top);
        invalidate();
    }

    /**
     * The uniform scale that fits the whole image. Example: a 1000x1000 view and a 400x300 image
     * give min(2.5, 3.33) = 2.5. Callers first check that a bitmap is set and the view has a size,
     * to avoid a null bitmap and a zero scale.
     */
    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = scale();
        // Centres the fitted image. For the example above, x = 0 and y = (1000 - 750) / 2 = 125.
        float x = (getWidth() - bitmap.getWidth() * scale) / 2;
        float y = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF image = new RectF(x, y, x + bitmap.getWidth() * scale, y + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, null);
        RectF window = new RectF(x + cropRect.left * scale, y + cropRect.top * scale,
                x + cropRect.right * scale, y + cropRect.bottom * scale);
        // The top and bottom bands span the full width. The side bands span only the window's
        // height, so no area is darkened twice.
        canvas.drawRect(image.left, image.top, image.right, window.top, outsidePaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, outsidePaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, outsidePaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, outsidePaint);
        canvas.drawRect(window, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Only MOVE shifts the window. DOWN just records the start point, so the first move's
        // delta is measured from where the finger landed.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float scale = scale();
            moveCropWindow(Math.round((event.getX() - lastX) / scale), Math.round((event.getY() - lastY) / scale));
        }
        lastX = event.getX();
        lastY = event.getY();
        // Returning true claims the gesture so later MOVE events keep arriving.
        return true;
    }
}
