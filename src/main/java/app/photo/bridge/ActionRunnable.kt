/*
 * Adapts a Kotlin lambda to Runnable, invoking it on each run.
 */
package app.photo.bridge

class ActionRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function.invoke()
    }
}
