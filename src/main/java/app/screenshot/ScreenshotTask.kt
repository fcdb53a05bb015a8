/*
 * Runs one screenshot capture into the given URI, with an optional resolution and crop rectangle.
 * When the capture yields a timestamp other than -1, the task stores the entry in
 * ScreenshotDataHelper, which also prunes older entries. It then sends the JSON response as event
 * 15 to each listener in its set. A listener whose remote process has died is removed from the
 * shared plugin listener map.
 */
package app.screenshot

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.DeadObjectException
import android.util.Log
import app.obrevia.GsonHolder
import com.samsung.gamelab.IGameLabEventListener
import gos.EventListenerView

class ScreenshotTask(
    private val context: Context,
    private val uri: Uri,
    private val resolution: Int?,
    private val rect: Rect?,
    private val listeners: Set<IGameLabEventListener>,
    private val pluginPkgListenerMap: EventListenerView,
) :
    Runnable {

    private val gson = GsonHolder.gson

    /**
     * Finds the map entry whose value is this listener and removes it by key; nothing happens when
     * the map is null or has no such entry.
     */
    private fun removeListener(listener: IGameLabEventListener) {
        val map: Map<String, IGameLabEventListener>? = pluginPkgListenerMap.getListeners()
        val deadEntry: Map.Entry<String, IGameLabEventListener>? = map?.entries?.find { it.value == listener }
        deadEntry?.let {
            Log.e("ObreVia-ScreenshotTask", "ScreenshotTask remove listener $listener")
            pluginPkgListenerMap.getListeners()?.remove(it.key)
        }
    }

    /**
     * The entry is stored before any listener is called, and the JSON is built once and reused for
     * every listener.
     */
    private fun notifyListeners(timeStamp: Long) {
        val response = ScreenshotCaptureResponse()
        response.fileUri = uri.toString()
        response.timeStamp = timeStamp

        ScreenshotDataHelper.addEntry(context, timeStamp, response)
        val jsonResponse = gson.toJson(response)

        listeners.forEach { listener ->
            try {
                // 15: screenshot event
                listener.onEvent(15, jsonResponse)
            } catch (e: Exception) {
                Log.e("ObreVia-ScreenshotTask", "ScreenshotTask sendCallback $e")
                // Only DeadObjectException removes the listener; other exceptions are logged and
                // the listener is kept.
                when (e) {
                    is DeadObjectException -> removeListener(listener)
                }
            }
        }
    }

    override fun run() {
        Log.i("ObreVia-ScreenshotTask", "ScreenshotTask.. run res=$resolution, rect=$rect, uri=$uri")

        val settings = ScreenshotSettings(uri, resolution, rect)
        val timeStamp = ScreenshotTaker.doScreenShot(context, settings)
        // -1 marks a failed capture, so nothing is stored and no listener is called.
        if (timeStamp != -1L) {
            notifyListeners(timeStamp)
        }
    }
}
