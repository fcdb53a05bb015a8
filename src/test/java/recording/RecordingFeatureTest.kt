/*
 * Starts the host's game, asks RecordingFeature to capture for PLUGIN, and reads the samples back
 * from the read end that openRecording hands out. ShadowAudioRecord supplies what the capture
 * reads. stopGame runs after every test to end the game and clear that source, so no capture or
 * fake sound carries into the next test.
 */
package recording

import android.Manifest
import android.app.Application
import android.os.ParcelFileDescriptor
import org.robolectric.RuntimeEnvironment
import host.gameEvents
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.FileInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/** Game audio capture for a plugin: float PCM through the sound-stream pipe, or code 2002. */
@RunWith(RobolectricTestRunner::class)
class RecordingFeatureTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val settings = RecordSettings(audioSource = 2, resolution = 0, bitrate = 128000)

    @After
    fun stopGame() {
        gameEvents(app).onGameStopped(app, GAME)
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun captureDuringGameStreamsPcm() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, IN_APP_SOUND)
        // the game's sound: every sample 0.25
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInFloatArray(array: FloatArray, offset: Int, size: Int, blocking: Boolean): Int {
                array.fill(0.25f, offset, offset + size)
                return size
            }
        })
        gameEvents(app).onGameStarted(app, GAME)

        val status = RecordingFeature.startRecord(app, PLUGIN, settings)
        assertEquals(0, status.errorCode)
        // recordStatusCode is 2 while capturing and goes back to 0 after stopRecording.
        assertEquals(2, status.recordStatusCode)

        val readEnd = RecordingFeature.openRecording(PLUGIN)
        assertNotNull(readEnd)
        // The read end is handed only to the package that started the capture.
        assertNull(RecordingFeature.openRecording("com.example.other"))
        // big-endian floats, as the capture thread encodes them
        val samples = DataInputStream(ByteArrayInputStream(readBytes(readEnd!!, 8)))
        assertEquals(0.25f, samples.readFloat())
        assertEquals(0.25f, samples.readFloat())

        RecordingFeature.stopRecording(PLUGIN)
        assertEquals(0, RecordingFeature.getRecordStatus(PLUGIN).recordStatusCode)
    }

    @Test
    fun captureWithoutRecordPermissionAnswers2002() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // The game is running, so 2002 comes from the denied permission alone.
        gameEvents(app).onGameStarted(app, GAME)

        val status = RecordingFeature.startRecord(app, PLUGIN, settings)
        assertEquals(2002, status.errorCode)
        // A refused capture leaves no pipe to open.
        assertNull(RecordingFeature.openRecording(PLUGIN))
    }

    /** Reads count bytes as they arrive from the capture thread (up to 30 s). */
    private fun readBytes(readEnd: ParcelFileDescriptor, count: Int): ByteArray {
        val input = FileInputStream(readEnd.fileDescriptor)
        val bytes = ByteArray(count)
        var read = 0
        val end = System.currentTimeMillis() + 30000
        while (read < count && System.currentTimeMillis() < end) {
            // read counts what has arrived so far; a count of zero or less sleeps 10 ms before
            // polling again.
            val n = input.read(bytes, read, count - read)
            if (n > 0) read += n else Thread.sleep(10)
        }
        // If the deadline passes first, the unread tail stays zero and the float checks fail.
        return bytes
    }

    companion object {
        private const val GAME = "com.example.game"
        private const val PLUGIN = "com.example.plugin"
        private const val IN_APP_SOUND = "com.sec.android.permission.IN_APP_SOUND"
    }
}
