/*
 * Two static helpers: one reads the display width in pixels from an activity's resources, the
 * other starts an activity by class with optional extras.
 */
package com.garbelix.photoselector.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CommonUtils {
    /**
     * The width of the activity's display in pixels.
     */
    public static int getWidthPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static void launchActivity(Context context, Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        // A null bundle launches the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
