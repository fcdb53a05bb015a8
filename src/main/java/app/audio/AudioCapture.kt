/*
 * Captures device playback audio through a Samsung playback-recorder source and streams it as raw
 * float PCM into a pipe whose read end callers get from getReadEnd. allocateSession must run first
 * to build and start the AudioRecord. startCapture then opens the pipe and launches a worker
 * thread that copies samples until it is interrupted, a read fails or immersive mode turns on.
 * Both the worker's exit path and outside callers tear everything down through the synchronized
 * stopCapture, which closes the pipe, releases the recorder and resets status to 0.
 */
package app.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.ParcelFileDescriptor
import android.util.Log
import app.obrevia.DeviceChecks
import com.samsung.android.media.SemHiddenSoundManager
import com.samsung.android.media.semIsRecordActive
import com.samsung.android.media.semIsRecording
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

class AudioCapture(callerPkg: String) {
    @JvmField
    var callerPkg: String
    @JvmField
    var audioRecord: AudioRecord? = null
    @JvmField
    var readEnd: ParcelFileDescriptor? = null
    @JvmField
    var writeEnd: ParcelFileDescriptor? = null
    @JvmField
    var captureThread: Thread? = null
    /**
     * Written from the caller's thread and from the worker, and read by getStatus from any thread,
     * so it is atomic.
     */
    @JvmField
    var status: AtomicInteger = AtomicInteger(0)

    init {
        this.callerPkg = callerPkg
    }

    @SuppressLint("WrongConstant")
    fun allocateSession(sampleRate: Int, context: Context): Boolean {
        val playbackRecorderVersion = SemHiddenSoundManager.getPlaybackRecorderVersion()
        Log.d("ObreVia-RecordingFeature", "playback recorder version $playbackRecorderVersion")
        // The recorder volume and package are set only when the playback recorder reports a
        // positive version, and the same check below rejects unsupported devices.
        if (playbackRecorderVersion > 0) {
            SemHiddenSoundManager.setPlaybackRecorderVolume(-2)
            SemHiddenSoundManager.setPlaybackRecorderPackage(0)
        }
        val audioSource = AudioSourceConstants.PLAYBACK_SOURCE
        // Used only in the log line below and does not change the result.
        val activeRecord = isRecordActive(context, audioSource)
        if (SemHiddenSoundManager.getPlaybackRecorderVersion() <= 0) {
            Log.e("ObreVia-RecordingFeature", "playback recorder not supported")
            return false
        }
        Log.d("ObreVia-RecordingFeature", "allocateMediaSession: active record = $activeRecord")
        val format = AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
            .setSampleRate(sampleRate)
            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
            .build()
        try {
            // An existing recorder is reused as it is, so a later call with a different sampleRate
            // keeps the old format.
            if (audioRecord == null) {
                Log.d("ObreVia-RecordingFeature", "allocateMediaSession: new instance")
                audioRecord = AudioRecord.Builder()
                    .setAudioFormat(format)
                    .setAudioSource(audioSource)
                    .setBufferSizeInBytes(16384)
                    .build()
            } else {
                Log.i("ObreVia-RecordingFeature", "allocateMediaSession: same instance")
            }
            // A failed build leaves the recorder uninitialized, so it is released and cleared and
            // the next call builds a fresh one.
            if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                Log.e("ObreVia-RecordingFeature", "isPlaybackRecordSupported : state not STATE_INITIALIZED")
                audioRecord?.release()
                audioRecord = null
                return false
            }
            Log.e("ObreVia-RecordingFeature", "allocateMediaSession: start recording again $audioRecord")
            audioRecord?.startRecording()
        } catch (e: Exception) {
            Log.e("ObreVia-RecordingFeature", "startAudioCapture: exception ", e)
            // Any failure tears down the whole session, including a running capture thread and its
            // pipe.
            stopCapture()
            return false
        }
        Log.d("ObreVia-RecordingFeature", "allocated $audioRecord")
        return audioRecord != null
    }

    fun getAudioManager(context: Context): AudioManager {
        return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun getReadEnd(): ParcelFileDescriptor? {
        return readEnd
    }

    fun getStatus(): Int {
        val status = this.status.get()
        Log.d("ObreVia-RecordingFeature", "getStatus: inner $status")
        return status
    }

    fun isCallerPackage(callerPkg: String?): Boolean {
        // Null never matches, because the stored package is non-null.
        return callerPkg == this.callerPkg
    }

    fun isRecordActive(context: Context, audioSource: Int): Boolean {
        return getAudioManager(context).semIsRecordActive(audioSource)
    }

    fun setCallerPackage(callerPkg: String) {
        // Switching the owner first ends any capture in progress.
        stopCapture()
        this.callerPkg = callerPkg
    }

    @Throws(IOException::class)
    fun startCapture(context: Context) {
        val pipe = ParcelFileDescriptor.createPipe()
        readEnd = pipe[0]
        writeEnd = pipe[1]
        // 2 while capturing, 0 once stopped
        status.set(2)
        // The field is set before start so that the worker finds its own Thread when it reads
        // captureThread.
        captureThread = Thread { runCapture(this, context, pipe) }
        captureThread?.start()
        Log.d("ObreVia-RecordingFeature", "audio capture thread started")
    }

    companion object {
        @JvmStatic
        fun runCapture(capture: AudioCapture, context: Context, pipe: Array<ParcelFileDescriptor>) {
            try {
                capture.writeAudioToFile(context, pipe[1])
            } catch (e: Exception) {
                Log.e("ObreVia-RecordingFeature", "startRecording: exception", e)
            }
            // This reset runs even when writing threw, so status never stays at 2 after the worker
            // exits.
            capture.status.set(0)
            Log.i("ObreVia-RecordingFeature", "startRecording: finish thread: STOPPED")
        }
    }

    /**
     * Both the worker's cleanup and outside callers run this, and the null checks let repeated
     * calls pass without touching released objects.
     */
    @Synchronized
    fun stopCapture() {
        Log.d("ObreVia-RecordingFeature", "stopAudioCapture: started = ${semIsRecording()} thread ${captureThread != null} record ${audioRecord != null}")
        readEnd?.close()
        readEnd = null
        writeEnd?.close()
        writeEnd = null
        captureThread?.interrupt()
        captureThread = null
        try {
            Log.i("ObreVia-RecordingFeature", "stopAudioCapture: closing record")
            // Errors from stopping or releasing are logged and swallowed, so status is still
            // reset.
            audioRecord?.stop()
            audioRecord?.release()
            audioRecord = null
        } catch (e: Exception) {
            Log.e("ObreVia-RecordingFeature", "stopAudioCapture: ignore", e)
        }
        status.set(0)
        Log.d("ObreVia-RecordingFeature", "stopAudioCapture: all finished ${semIsRecording()}")
    }

    @Throws(FileNotFoundException::class)
    fun writeAudioToFile(context: Context, parcelFileDescriptor: ParcelFileDescriptor) {
        val fileOutputStream = getOutputFile(context)?.let { FileOutputStream(it) }
        val samples = FloatArray(4096)
        val bufferToSend = ByteBuffer.allocate(16384)
        // If either the thread field or the recorder is null, nothing is read and the method goes
        // straight to cleanup.
        captureThread?.let { thread ->
            audioRecord?.let { record ->
                ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor).use {
                    while (!thread.isInterrupted && !DeviceChecks.isImmersiveModeEnabled(context)) {
                        try {
                            // Mode 0 is READ_BLOCKING, so this waits for data and returns a count
                            // of floats or a negative error code.
                            val read = record.read(samples, 0, samples.size, 0)
                            if (read > 0) {
                                // All 4096 samples are encoded each time, but only read*4 bytes
                                // are sent; for read = 1000 that is the first 4000 bytes.
                                it.write(FloatPcmEncoder.toBytes(bufferToSend, samples), 0, read * 4)
                            } else {
                                Log.d("ObreVia-RecordingFeature", "!! writeAudioToFile: interrupting! $read")
                                // A zero or negative result marks the thread interrupted and ends
                                // the loop.
                                thread.interrupt()
                                break
                            }
                        } catch (e: Exception) {
                            Log.e("ObreVia-RecordingFeature", "writeAudioToFile: exception ", e)
                            break
                        }
                    }
                }
            }
        }
        try {
            fileOutputStream?.close()
        } catch (e: Exception) {
            Log.e("ObreVia-RecordingFeature", "writeAudioToFile: closing ", e)
        }
        Log.d("ObreVia-RecordingFeature", "Audio capture finished, releasing..")
        // This runs on the worker thread, so ending the stream also releases the recorder and
        // resets status.
        stopCapture()
    }

    fun getOutputFile(context: Context): File? {
        return null
    }
}
