package app.screenshot

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ScreenshotExecutor {
    private var executor: ExecutorService? = null

    fun ensurePool() {
        if (executor == null) {
            // At most five captures or deletions run at once.
            executor = Executors.newFixedThreadPool(5)
        }
    }

    fun shutdownPool() {
        // shutdownNow interrupts running tasks and drops queued ones; ensurePool must be called
        // again afterwards.
        executor?.shutdownNow()
        executor = null
    }

    fun submitTask(r: Runnable): Boolean {
        // A local copy keeps the check and the submit on the same instance.
        val currExecutor = executor
        if (currExecutor != null && currExecutor.isTerminated.not()) {
            currExecutor.submit(r)
            return true
        }
        return false
    }
}
