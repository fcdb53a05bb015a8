/*
 * Checks that a plugin can start periodic screenshots only while a game runs. The host's game
 * event dispatcher reports a game, and startRecording then returns 0. The plugin's listener
 * receives event 15 with a JSON payload whose fileUri is a content URI of a decodable image, and
 * that URI is also the newest entry from getPastScreenshots. Stopping the game ends recording, and
 * with no game running the start returns 1.
 */
package app.screenshot

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import host.gameEvents
import host.PluginListenerView
import host.RecordingPluginListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Periodic screenshots for a plugin during a game (event 15 with a JPEG the plugin can read). */
@RunWith(RobolectricTestRunner::class)
class ScreenshotFeatureTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun startDuringGameSendsReadableJpegAndKeepsIt() {
        val dispatcher = gameEvents(app)
        // The refusal test shows that a start without a running game fails, so the game must be
        // reported before the request.
        dispatcher.onGameStarted(app, GAME)
        val plugin = RecordingPluginListener()

        // The feature reaches the plugin by its package through the listener map, so PLUGIN must
        // be both the map key and the requested package.
        val result = ScreenshotFeature.startRecording(
            PluginListenerView(mutableMapOf(PLUGIN to plugin)), app, PLUGIN,
            ScreenshotRequest(intervalInMsec = 1000, resolution = 10)
        )
        assertEquals(0, result)

        val event = plugin.await { it.first == 15 }
        assertNotNull(event)
        // The event arrives as a pair of code and JSON text, and the image is read back through
        // the content resolver as any plugin would read it.
        val uri = Uri.parse(JSONObject(event!!.second!!).getString("fileUri"))
        val bytes = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertTrue(bytes.isNotEmpty())
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertNotNull(bitmap)
        assertTrue(bitmap.width > 0 && bitmap.height > 0)
        // the newest capture is part of the last seconds' list
        assertEquals(uri.toString(), ScreenshotFeature.getPastScreenshots(5)!!.last().fileUri)

        dispatcher.onGameStopped(app, GAME)
        // recording is state kept by ScreenshotFeature itself, so the stop event alone must clear
        // it.
        assertEquals(false, ScreenshotFeature.recording)
    }

    @Test
    fun startWithoutGameIsRefused() {
        // Reports the game as stopped first, so the start below meets no running game, whatever
        // earlier calls left behind.
        gameEvents(app).onGameStopped(app, GAME)
        val result = ScreenshotFeature.startRecording(
            PluginListenerView(), app, PLUGIN, ScreenshotRequest()
        )
        assertEquals(1, result)
    }

    companion object {
        private const val GAME = "com.example.game"
        private const val PLUGIN = "com.example.plugin"
    }
}
