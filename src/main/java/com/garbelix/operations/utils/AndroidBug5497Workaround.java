package com.garbelix.operations.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen windows do not shrink for the soft keyboard (Android issue 5497): this resizes the
 * content view to the visible area whenever it changes, so the WebView's input stays above the
 * keyboard.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;
    private final FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        // The content view must be a FrameLayout with at least one child; otherwise a cast or null
        // error is thrown.
        new AndroidBug5497Workaround((FrameLayout) activity.findViewById(android.R.id.content));
    }

    public static void assistDialog(Dialog dialog) {
        new AndroidBug5497Workaround((FrameLayout) dialog.findViewById(android.R.id.content));
    }

    private AndroidBug5497Workaround(FrameLayout content) {
        childOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        // The listener stays registered for the view's life, and every layout pass checks the
        // visible height again.
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Skipping unchanged heights saves work and stops the requestLayout below from starting an
        // endless layout loop.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the screen hidden: the keyboard is up.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // Root 2340 high, visible 1400: the difference of 940 exceeds 585, so the child is
                // set to 1400.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
