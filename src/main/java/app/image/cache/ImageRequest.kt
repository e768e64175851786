/*
 * Holds the settings for one image request as mutable values and prints all five in toString.
 */
package app.image.cache

data class ImageRequest(  var itemId: String,  var path: String,  var retryCount: Int,  var timeout: Int,  var maxSize: Int) {
    override fun toString(): String {
        return "Image(itemId=$itemId, path=$path, retryCount=$retryCount, timeout=$timeout, maxSize=$maxSize)"
    }
}
