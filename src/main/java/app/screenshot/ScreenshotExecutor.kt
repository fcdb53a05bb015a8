package app.screenshot

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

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
        // A local copy keeps the check and the submit on the same instance. A pool shut down
        // after the check refuses the task, which is reported as not submitted.
        val currExecutor = executor
        if (currExecutor != null && currExecutor.isShutdown.not()) {
            try {
                currExecutor.submit(r)
            } catch (e: RejectedExecutionException) {
                return false
            }
            return true
        }
        return false
    }
}
