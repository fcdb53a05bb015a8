/*
 * Keeps at most one repeating capture loop per caller package, scheduled on the main looper.
 * Starting a loop first cancels that caller's pending tick. Each tick creates an empty JPEG, gets
 * a Uri for it through GrantManager for the caller, and submits it with the caller's listener to
 * the shared executor. A tick re-posts itself after the interval, so only the stop methods end a
 * loop. All three entry points are synchronized on the manager.
 */
package app.screenshot

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.obrevia.GrantManager
import com.samsung.gamelab.IGameLabEventListener
import gos.EventListenerView
import java.io.File
import java.nio.file.Paths

/**
 * Runs one periodic capture per caller: every interval a new file under cacheDir/screenshots gets
 * a content Uri readable by the caller, and a ScreenshotTask fills it and reports it (event 15).
 */
class ScreenshotManager {
    private val handler = Handler(Looper.getMainLooper())
    private val captures = mutableMapOf<String, Runnable>()

    @Synchronized
    fun startScreenshotCapture(
        context: Context,
        gamePkg: String,
        callerPkg: String,
        request: ScreenshotRequest,
        listenerView: EventListenerView
    ): Int {
        Log.d(TAG, "startScreenshotCapture game=$gamePkg caller=$callerPkg $request")
        // An interval of zero or less returns 1 before anything is scheduled or replaced; success
        // returns 0.
        if (request.intervalInMsec <= 0) return 1
        ScreenshotExecutor.ensurePool()
        captures.remove(callerPkg)?.let { handler.removeCallbacks(it) }
        val appContext = context.applicationContext
        val capture = object : Runnable {
            override fun run() {
                try {
                    val directory = Paths.get(appContext.cacheDir.absolutePath, "screenshots").toFile()
                    directory.mkdirs()
                    // The name is the game package plus the current milliseconds, for example
                    // pkg_1234.jpg, so successive ticks get distinct files.
                    val file = File(directory, "${gamePkg}_${System.currentTimeMillis()}.jpg")
                    file.createNewFile()
                    val uri = GrantManager.getUri(appContext, file)
                    GrantManager.grantUriAccess(appContext, callerPkg, uri)
                    // This is an empty set when the caller has no registered listener; the task is
                    // still submitted.
                    val listeners: Set<IGameLabEventListener> =
                        setOfNotNull(listenerView.getListeners()?.get(callerPkg))
                    ScreenshotExecutor.submitTask(
                        ScreenshotTask(appContext, uri, request.resolution, request.rect, listeners, listenerView)
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "capture $callerPkg $e")
                }
                // This sits outside the try, so a tick that throws still schedules the next one.
                handler.postDelayed(this, request.intervalInMsec.toLong())
            }
        }
        captures[callerPkg] = capture
        handler.post(capture)
        return 0
    }

    @Synchronized
    fun stopCaptureForCaller(callerPkg: String): Int {
        Log.d(TAG, "stopCaptureForCaller $callerPkg")
        captures.remove(callerPkg)?.let { handler.removeCallbacks(it) }
        return 0
    }

    @Synchronized
    fun stopScreenshotCapture(): Int {
        Log.d(TAG, "stopScreenshotCapture ${captures.keys}")
        captures.values.forEach { handler.removeCallbacks(it) }
        captures.clear()
        return 0
    }

    companion object {
        private const val TAG = "ObreVia-ScreenshotManager"
    }
}
