/*
 * Shows images in a preview screen by pairing each path with the id at the same index into
 * PhotoModel objects, sent as a serialized "photos" extra.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garbelix.photoselector.model.PhotoModel
import com.garbelix.photoselector.ui.MixedPreviewActivity

class ImageViewer {

    companion object {
        fun show(
            activity: Activity,
            paths: ArrayList<String>,
            ids: ArrayList<Long>
        ) {
            val bundle = Bundle()
            val photoModels = ArrayList<PhotoModel>()
            paths.forEachIndexed { index, item ->
                val model = PhotoModel()
                model.originalPath = item
                // ids needs at least as many entries as paths; a shorter list throws
                // IndexOutOfBoundsException, and extra ids are ignored.
                model.id = ids[index]
                photoModels.add(model)
            }
            bundle.putSerializable("photos", photoModels)
            val intent = Intent()
            intent.setClass(activity, MixedPreviewActivity::class.java)
            intent.putExtras(bundle)
            // Started without a result request, so nothing is reported back.
            activity.startActivity(intent)
        }
    }
}
