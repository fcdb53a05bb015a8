/*
 * Adapts plugin lifecycle callbacks to a single, lazily created RecordManager. onResume stores the
 * foreground package in currentGamePkg, and onPause clears it and stops any capture whoever owns
 * it. startRecord only starts capturing while that package is set. The other methods pass straight
 * through to the manager.
 */
package recording

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.ParcelFileDescriptor
import android.util.Log
import java.io.IOException
import app.plugin.callback.PluginCallback

object RecordingFeature : PluginCallback {

    private const val TAG = "ObreVia-RecordingFeature"

    /**
     * Created on the first getManager call and reused after that, so every request shares one
     * recorder.
     */
    val managerDelegate = lazy {
        RecordManager()
    }
    var currentGamePkg: String? = null

    fun getManager(): RecordManager {
        return managerDelegate.value
    }

    override fun onTouchLock(context: Context) {

    }

    override fun onStart(context: Context, pkgName: String?) {

    }

    override fun onPause(context: Context, pkgName: String?) {
        Log.d(TAG, "onPause ${pkgName}, stopRecording")
        currentGamePkg = null
        // Passing null skips the owner check in RecordManager.stopRecording.
        stopRecording(null)
    }

    override fun onResume(context: Context, pkg: String?) {
        currentGamePkg = pkg
        Log.d(TAG, "onResume ${pkg}")
    }

    override fun onTouchUnlock(context: Context) {

    }

    fun openRecording(callerPkg: String?): ParcelFileDescriptor? {
        return getManager().openRecording(callerPkg)
    }

    fun getRecordStatus(callerPkg: String): RecordStatus {
        return getManager().getRecordStatus(callerPkg)
    }

    fun listRecordings(
            context: Context,
            callerPkg: String,
            start: Long, end: Long): List<RecordStatus> {
        return getManager().listRecordings(context, callerPkg, start, end)
    }

    /**
     * Checks only this process's own permission, unlike the calling-or-self checks in
     * startRecording.
     */
    fun hasRecordPermission(context: Context): Boolean {
        return context.checkSelfPermission(
                Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    @Throws(IOException::class)
    fun startRecord(
            context: Context,
            callerPkg: String,
            recordSettings: RecordSettings?): RecordStatus {
        // With no foreground package nothing starts, and the caller just gets its current status.
        // With one, startRecording runs and may throw IOException or SecurityException. Valid
        // settings return the current code with those settings and the start result as errorCode,
        // for example 2002 when permissions are missing. Invalid settings fall through, so their
        // 1000 result is never reported.
        currentGamePkg?.let {
            Log.d(TAG, "startRecord: settings $recordSettings")
            val audio = getManager().isValidSettings(recordSettings);
            Log.i(TAG, "startRecord: audio $audio")
            val errorCode = getManager().startRecording(context, it, callerPkg, recordSettings)
            if (audio) {
                Log.d(TAG, "top startRecord: audio $it status $errorCode")
                return RecordStatus(getRecordStatus(callerPkg).recordStatusCode,
                    recordSettings = recordSettings,
                    errorCode = errorCode)
            }
        } ?: Log.e(TAG, "startRecord, gamePkg=$currentGamePkg")
        val status = getRecordStatus(callerPkg)
        Log.i(TAG, "startRecord $status")
        return status
    }

    fun stopRecording(callerPkg: String?) {
        return getManager().stopRecording(callerPkg)
    }

}
