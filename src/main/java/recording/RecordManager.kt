/*
 * Runs one shared audio capture and the stored recording history for calling packages.
 * startRecording checks settings and permissions, then creates or reassigns the single
 * AudioCapture in recorder and starts it. The open, status and stop calls act on that recorder
 * only for the package that owns it. listRecordings reads stored rows, grants the caller access to
 * each URI and maps each row to a RecordStatus.
 */
package recording

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import app.audio.AudioCapture
import app.plugin2.PluginDatabaseHelper
import app.plugin2.RecorderItem
import app.obrevia.GrantManager
import app.util.getPluginDatabaseHelper
import java.io.IOException

class RecordManager {

    companion object {

        private const val TAG = "ObreVia-RecordManager"

    }

    val soundPermission = "com.sec.android.permission.IN_APP_SOUND"
    val failedToRequestRecording = -60004
    /**
     * Capture rate of the playback source, in Hz.
     */
    val sampleRate = 48000
    /**
     * Every caller shares this one capture instance; a later startRecording hands it to the new
     * caller instead of creating another.
     */
    var recorder: AudioCapture? = null
    var recordDao: PluginDatabaseHelper? = null

    /**
     * Packs the row's audio source, resolution and bitrate fields into a RecordSettings, alongside
     * its times, URI, package and stop error code.
     */
    fun RecorderItem.toStatus(): RecordStatus {
        return RecordStatus(
            // 0 once the recording has an end time, 2 while it is still running
            if (this.endTime != 0L) 0 else 2,
            this.startTime,
            this.endTime,
            this.contentUri,
            this.pkgName,
            this.stopErrorCode,
            RecordSettings(
                this.audioSource,
                this.videoResolution,
                this.videoBitRate,
                this.autoBitRate
            )
        )
    }

    /**
     * Only the package that owns the current capture gets the recorder's read end; any other
     * caller, or no recorder at all, gets null.
     */
    fun openRecording(callerPkg: String?): ParcelFileDescriptor? {
        recorder?.let {
            if (it.isCallerPackage(callerPkg)) {
                return it.getReadEnd()
            }
        }
        return null
    }

    fun getRecordStatus(callerPkg: String?): RecordStatus {
        Log.e(TAG, "getRecordStatus: ${callerPkg} audio $recorder")
        recorder?.let {
            if (it.isCallerPackage(callerPkg)) {
                val status: Int = it.getStatus()
                Log.e(TAG, "getRecordStatus: audio $status")
                return RecordStatus(status)
            }
        }
        return RecordStatus(0)
    }

    fun listRecordings(
            context: Context,
            callerPkg: String,
            start: Long, end: Long): List<RecordStatus> {
        val list = mutableListOf<RecordStatus>()
        if (recordDao == null) {
            recordDao = context.getPluginDatabaseHelper()
        }
        // Each row between start and end is granted to callerPkg before it is added, so every
        // returned URI is readable by that caller.
        recordDao?.also { dao ->
            dao.getRecorderData(start, end)?.forEach {
                val uri = Uri.parse(it.contentUri)
                GrantManager.grantUriAccess(context, callerPkg, uri)
                list.add(it.toStatus())
            }
        }
        return list
    }

    @Throws(IOException::class)
    fun startRecording(
            context: Context,
            gamePkg: String,
            callerPkg: String,
            recordSettings: RecordSettings?): Int {
        Log.i(TAG, "startRecording gamePkg=$gamePkg, callerPkg=$callerPkg")
        // Rejected settings return 1000. For example, RecordSettings() fails with its default
        // resolution of 720, because only resolution 0 with audio source 2 is accepted.
        if (!isValidSettings(recordSettings) || recordSettings == null)
            return 1000

        Log.d(TAG, "startRecording: start foreground!")
        // Goes on only when both the sound permission and RECORD_AUDIO are granted to the caller
        // or this process, where -1 is PERMISSION_DENIED; otherwise it returns 2002. The enforce
        // calls throw SecurityException if either permission is missing.
        if (-1 != context.checkCallingOrSelfPermission(soundPermission)
                && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            context.enforceCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO, "Absent!")
            context.enforceCallingOrSelfPermission(soundPermission, "Absent!")
            Log.i(TAG, "startRecording: permission ok")
            if (recorder == null) {
                Log.i(TAG, "startRecording: allocating recorded")
                recorder = AudioCapture(callerPkg)
            } else {
                recorder?.setCallerPackage(callerPkg)
                Log.i(TAG, "startRecording: use recorder instance")
            }
            // Capture starts only after allocateSession succeeds at sampleRate. A failed
            // allocation returns -60004 and leaves the recorder assigned to callerPkg.
            if (recorder?.allocateSession(sampleRate, context) == true) {
                recorder?.startCapture(context);
                return 0
            }
            Log.e(TAG, "startRecording: catched unexpecred error FAILED_TO_REQUEST_RECORDING")
            return failedToRequestRecording
        }
        Log.e(TAG, "startRecording: NO record permission")
        return 2002
    }

    fun stopRecording(callerPkg: String?) {
        // A null callerPkg stops whatever is running, whoever owns it, and
        // RecordingFeature.onPause relies on this; a non-null caller that does not own the
        // recorder is ignored.
        if (callerPkg != null && recorder?.isCallerPackage(callerPkg) != true) {
            return
        }
        Log.i(TAG, "stopRecording: audio $callerPkg")
        recorder?.stopCapture();
    }

    fun isValidSettings(settings: RecordSettings?): Boolean {
        return (settings != null && 0 == settings.resolution && 2 == settings.audioSource)
    }


}
