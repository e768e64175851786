/*
 * Launches PhotoSelectorActivity with the caller's bundle as extras and expects a result back
 * under requestCode.
 */
package app.photo.bridge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garbelix.photoselector.ui.PhotoSelectorActivity

class PhotoSelector {

    companion object {
        /**
         * The caller's onActivityResult must match this code; it is mutable, so a change affects
         * only later starts.
         */
        var requestCode = 10001

        //转到图片选择器
        fun start(activity: Activity, bundle: Bundle) {

            val intent = Intent()
            intent.setClass(activity, PhotoSelectorActivity::class.java)
            intent.putExtras(bundle)

            activity.startActivityForResult(
                intent, requestCode
            )
        }
    }

}
