/*
 * Opens MixedPreviewActivity for the given file paths. Each path is wrapped in a PhotoModel as its
 * original path, and the list travels in the intent extras.
 */
package app.photo.bridge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garbelix.photoselector.model.PhotoModel
import com.garbelix.photoselector.ui.MixedPreviewActivity

class PhotoPreview {

    companion object {

        fun preview(activity: Activity, paths: ArrayList<String>) {
            val option = Bundle()

            val photos: ArrayList<PhotoModel> = ArrayList()
            // Path order is kept, so the preview follows the caller's order; an empty list still
            // starts the activity.
            paths.forEach {
                val photo = PhotoModel()
                photo.setOriginalPath(it)
                photos.add(photo)
            }
            // MixedPreviewActivity reads the list under the "photos" key; the ArrayList of
            // PhotoModel goes in as Serializable.
            option.putSerializable("photos", photos)

            val intent = Intent()
            intent.setClass(activity, MixedPreviewActivity::class.java)
            intent.putExtras(option)
            activity.startActivity(
                intent
            )
        }
    }
}
