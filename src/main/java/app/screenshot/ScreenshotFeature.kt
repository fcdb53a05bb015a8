/*
 * Connects game and plugin lifecycle callbacks to a ScreenshotManager that is created on first
 * use. onGameStarted records the game package and queues a wipe of stored screenshots.
 * onGameStopped clears the package and stops any capture. startRecording forwards to the manager
 * only while a game package is set, and it sets the recording flag that the stop methods check.
 * getPastScreenshots reads stored captures from ScreenshotDataHelper for a window that ends now.
 */
package app.screenshot

import android.content.Context
import android.util.Log
import app.plugin.callback.PluginCallback
import com.samsung.gamelab.IGameLabEventListener
import gos.EventListenerView

object ScreenshotFeature : PluginCallback {
    private val recorder: ScreenshotManager by lazy {
        ScreenshotManager()
    }
    /**
     * Set to true by startRecording, whatever the manager returns, and cleared only by stopRecord;
     * stopRecordFor leaves it set.
     */
    var recording = false
    private var gamePkg: String? = null

    override fun onTouchLock(context: Context) {
    }

    /**
     * A null package or an idle recorder makes this a no-op.
     */
    override fun onPluginDisconnected(context: Context, pkg: String?) {
        pkg?.let {
            if (recording) {
                recorder.stopCaptureForCaller(it)
            }
        }
    }

    override fun onGameStopped(context: Context, pkg: String?) {
        Log.d("ObreVia-ScreenshotFeature", "onPause $pkg, stopRecording")
        // With gamePkg cleared, startRecording returns 1 until onGameStarted sets it again.
        gamePkg = null
        stopRecord()
    }

    override fun onGameStarted(context: Context, pkg: String?) {
        gamePkg = pkg
        Log.d("ObreVia-ScreenshotFeature", "onResume $pkg")
        // The deletion runs later on a pool thread, so the application context is passed instead
        // of the callback's context.
        ScreenshotDataHelper.removeAll(context.applicationContext)
    }

    override fun onTouchUnlock(context: Context) {
    }

    /**
     * 0 is rejected with null, and -1 returns everything stored. Any other value is a window
     * ending now: for seconds = 5 at now = 100000, entries from 95000 to 100000 inclusive.
     */
    fun getPastScreenshots(seconds: Int): List<ScreenshotCaptureResponse>? {
        if (seconds == 0) {
            Log.e("ObreVia-ScreenshotFeature", "getPastScreenshots:: Invalid time. $seconds")
            return null
        }
        if (seconds == -1) {
            return ScreenshotDataHelper.getAllData()
        }

        val now = System.currentTimeMillis()
        return ScreenshotDataHelper.getDataBetween(now - seconds * 1000, now)
    }

    fun startRecording(
        pluginPkgListenerMap: EventListenerView,
        context: Context,
        callerPkg: String,
        request: ScreenshotRequest
    ): Int {
        // returned when no game is resumed
        var error: Int = 1
        // Without a game package the block is skipped and 1 is returned, and recording stays
        // unchanged.
        gamePkg?.let {
            val listeners: Map<String, IGameLabEventListener>? = pluginPkgListenerMap.getListeners()
            Log.d("ObreVia-ScreenshotFeature", "startRecordingScreenshots, gamePkg=${it} callerpkg = $callerPkg listener=${listeners?.get(callerPkg)}")

            recording = true
            error = recorder.startScreenshotCapture(
                context,
                it,
                callerPkg,
                request,
                pluginPkgListenerMap
            )
        }

        return error
    }

    /**
     * Returns 0 when nothing is recording; otherwise it returns the manager's result.
     */
    fun stopRecord(): Int {
        Log.d("ObreVia-ScreenshotFeature", "stopRecord $recording")

        var error = 0
        if (recording) {
            error = recorder.stopScreenshotCapture()
            recording = false
        }
        return error
    }

    /**
     * Returns 0 when nothing is recording.
     */
    fun stopRecordFor(callerPkg: String): Int {
        Log.d("ObreVia-ScreenshotFeature", "stopRecord,callerpkg = $callerPkg $recording")
        return if (recording) {
            recorder.stopCaptureForCaller(callerPkg)
        } else {
            0
        }
    }
}
