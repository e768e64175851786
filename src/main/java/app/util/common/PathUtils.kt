/*
 * Returns the part of a path after its last slash, or the whole path if it has none.
 */
package app.util.common

object PathUtils {
    @JvmStatic
    fun getFileName(path: String): String {
        val start = path.lastIndexOf("/")
        if (start != -1) {
            return path.substring(startIndex = start + 1)
        }
        return path
    }
}
