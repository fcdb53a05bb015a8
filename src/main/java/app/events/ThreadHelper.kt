/*
 * Shared threading helpers: a three-thread pool for background work, and main-thread dispatch
 * through one lazily created Handler bound to the main Looper.
 */
package app.events

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadHelper {
    val executor: ExecutorService = Executors.newFixedThreadPool(3)
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    fun runOnMain(action: () -> Unit) {
        // On the main thread the action runs synchronously; elsewhere it is queued and runs later.
        if (isMainThread()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    fun runDelayed(delayMillis: Long, action: () -> Unit) {
        mainHandler.postDelayed({ action() }, delayMillis)
    }

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
