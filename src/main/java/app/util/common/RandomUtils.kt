/*
 * Returns a random int from 0 until bound, logging it; non-positive bounds make nextInt throw.
 */
package app.util.common

import android.util.Log
import java.util.Random

object RandomUtils {
    val TAG = "RandomUtils"

    @JvmStatic
    fun randomInt(bound: Int): Int {
        val number = Random().nextInt(bound)
        Log.i(TAG, "randomInt:$number")
        return number
    }
}
