/*
 * Opens the photo selector screen for a result, passing the caller's bundle through unchanged as
 * intent extras.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garbelix.photoselector.ui.PhotoSelectorActivity

class ImagePickerView {

    companion object {
        /**
         * 打开相册请求码
         */
        var OPEN_PHOTO_SELECTOR_REQUEST_CODE = 10001

        /**
         * 打开相册
         */
        fun show(activity: Activity, bundle: Bundle) {
            val intent = Intent()
            intent.setClass(activity, PhotoSelectorActivity::class.java)
            intent.putExtras(bundle)
            // The selection comes back in the caller's onActivityResult under this request code;
            // it is a mutable var, so match the value it holds at call time.
            activity.startActivityForResult(intent, OPEN_PHOTO_SELECTOR_REQUEST_CODE)
        }
    }
}
