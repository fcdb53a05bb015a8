/*
 * Keeps one subscription per plugin package, and one scheduled task per subscription, on a single
 * daemon thread. addRequest stores or replaces a subscription and cancels its running task, so
 * start must be called again to poll with the new data. Each poll sends the latest-session query
 * with the subscription's JSON and hands the reply to that package's event-10 listener.
 */
package gos

import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Polls the game service for the performance data that plugins subscribed to (event 10) and sends
 * each reply to the requesting plugin's event-10 listener.
 */
class PerfParamRequestManager(private val context: Context, private val listeners: EventListenerView) {
    private val requests = ConcurrentHashMap<String, PerfRequestData>()
    private val tasks = ConcurrentHashMap<String, ScheduledFuture<*>>()
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, TAG).apply { isDaemon = true } }

    fun addRequest(pkg: String, data: PerfRequestData) {
        requests[pkg] = data
        tasks.remove(pkg)?.cancel(false)
    }

    /** Starts polling for every request that is not polled yet. */
    fun start() {
        for ((pkg, data) in requests) {
            if (tasks.containsKey(pkg)) continue
            // Intervals below 100 ms are raised to 100, so an interval of 20 polls every 100 ms.
            val interval = data.interval.coerceAtLeast(MIN_INTERVAL_MS).toLong()
            tasks[pkg] = scheduler.scheduleWithFixedDelay({ poll(pkg, data) }, 0, interval, TimeUnit.MILLISECONDS)
        }
    }

    private fun poll(pkg: String, data: PerfRequestData) {
        try {
            // A package with no event-10 listener is skipped for this run, but its task stays
            // scheduled.
            val listener = listeners.listeners[pkg] ?: return
            listener.onEvent(10, query(PERF_COMMAND, data.requestJson))
        } catch (e: Exception) {
            Log.w(TAG, "poll $pkg $e")
        }
    }

    fun removeRequest(pkg: String) {
        requests.remove(pkg)
        tasks.remove(pkg)?.cancel(false)
    }

    fun clearRequests() {
        requests.clear()
        tasks.values.forEach { it.cancel(false) }
        tasks.clear()
    }

    fun query(command: String?, parm: String?): String? =
        GosServiceManager.getInstance(context).requestData(command, parm)

    companion object {
        private const val TAG = "ObreVia-PerfParamRequestManager"
        private const val PERF_COMMAND = "perf_data_get_latest_session_info"
        private const val MIN_INTERVAL_MS = 100
    }
}
