/*
 * Keeps an in-memory record of captured screenshots, keyed by capture timestamp, alongside the
 * image files under the cache directory's "screenshots" folder. addEntry prunes before it inserts:
 * entries at least one minute older than the new timestamp lose their content URI grant, their
 * content URI and their cache file, and only then is the new entry stored. Reads copy the stored
 * responses out in ascending timestamp order, either all of them or those within an inclusive time
 * range. removeAll hands the full wipe to ScreenshotExecutor: deleteAllFiles walks the folder,
 * deletes each file and its URI, and then empties the map.
 */
package app.screenshot

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import app.obrevia.GrantManager
import java.io.File
import java.nio.file.Paths
import java.util.SortedMap
import java.util.concurrent.ConcurrentSkipListMap

object ScreenshotDataHelper {

    /**
     * A sorted concurrent map, so headMap, ceilingKey and floorKey work on timestamps and the map
     * can be read and changed from several threads without outside locking; adding a second entry
     * with the same timestamp replaces the first.
     */
    private val screenshotsMap =
        ConcurrentSkipListMap<Long, ScreenshotCaptureResponse>()

    /**
     * Files and URIs are deleted first and the map is cleared last, so any entry still in the map
     * may point at a file that is already gone.
     */
    fun deleteAllFiles(context: Context) {
        val cacheDir = context.cacheDir?.absolutePath ?: ""
        val directory = Paths.get(cacheDir, "screenshots")
        val file = directory.toFile()

        deleteRecursive(file, context)
        Log.d("ObreVia-ScreenshotDataHelper", "removedAll from $directory")
        clear()
    }

    /**
     * Example: with a new timeStamp of 100000, every entry keyed 40000 or lower is removed, then
     * 100000 is stored.
     */
    fun addEntry(context: Context, timeStamp: Long, response: ScreenshotCaptureResponse) {
        removeOlderFiles(context, timeStamp)
        Log.d("ObreVia-ScreenshotDataHelper", "addEntryToMap ${timeStamp}= ${response.fileUri}}")
        screenshotsMap.put(timeStamp, response)
    }

    /**
     * Depth first: children are removed before their directory, because File.delete fails on a
     * directory that is not empty. Each node's URI from GrantManager is revoked and deleted before
     * the File itself is deleted.
     */
    private fun deleteRecursive(fileOrDirectory: File, context: Context) {
        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles()?.forEach { child ->
                child?.let { deleteRecursive(it, context) }
            }
        }
        val uri = GrantManager.getUri(context, fileOrDirectory)
        deleteUri(context, uri)
        fileOrDirectory.delete()
    }

    fun getAllData(): List<ScreenshotCaptureResponse> {
        Log.d("ObreVia-ScreenshotDataHelper", "getAllData()..")
        return screenshotsMap.values.toList()
    }

    /**
     * Both ends are inclusive, and null rather than an empty list means nothing matched. With keys
     * 1000, 2000 and 3000, asking for 1500..3500 gives 2000 and 3000. Asking for 1100..1900 gives
     * ceiling 2000 and floor 1000, so fromKey > toKey and the result is null.
     */
    fun getDataBetween(timeStamp1: Long, timeStamp2: Long): List<ScreenshotCaptureResponse>? {
        Log.d("ObreVia-ScreenshotDataHelper", "getSubMap $timeStamp1 to $timeStamp2}")
        val fromKey = screenshotsMap.ceilingKey(timeStamp1)
        val toKey = screenshotsMap.floorKey(timeStamp2)

        // Both bounds are inclusive, so the newest entry is part of the result.
        if (fromKey != null && toKey != null && fromKey <= toKey) {
            return screenshotsMap.subMap(fromKey, true, toKey, true).values.toList()
        } else {
            Log.e("ObreVia-ScreenshotDataHelper", "could not find any data between $timeStamp1($fromKey) and $timeStamp2($toKey)")
        }
        return null
    }

    /**
     * The grant is revoked before the content resolver deletes the URI.
     */
    private fun deleteUri(context: Context, uri: Uri) {
        GrantManager.revoke(context, uri)
        context.contentResolver.delete(uri, null, null)
    }

    /**
     * Returns at once; the files are deleted later on a pool thread, if the pool accepts the task.
     */
    fun removeAll(context: Context) {
        Log.d("ObreVia-ScreenshotDataHelper", "removeAll ++ ")
        ScreenshotExecutor.ensurePool()
        ScreenshotExecutor.submitTask { deleteAllFiles(context) }
    }

    /**
     * The parameter hides the object's field, so the final remove names
     * ScreenshotDataHelper.screenshotsMap directly and removes by the response's own timeStamp.
     * The cache file is found by joining the last segment of the URI to the screenshots folder.
     * Entries with a null fileUri stay in the map and on disk.
     */
    private fun removeFiles(context: Context, screenshotsMap: SortedMap<Long, ScreenshotCaptureResponse>) {
        val cacheDir = context.cacheDir?.absolutePath ?: ""
        val directory = Paths.get(cacheDir, "screenshots")

        val values = screenshotsMap.values
        values.forEach {
            val uriString = it.fileUri
            if (uriString != null) {
                val uri = uriString.toUri()
                deleteUri(context, uri)

                val lastPathSegment = uriString.substringAfterLast('/')
                val file = File(directory.toString() + "/" + lastPathSegment)
                file.delete()
                ScreenshotDataHelper.screenshotsMap.remove(it.timeStamp)
            }
        }
    }

    fun removeOlderFiles(context: Context, timeStamp: Long) {
        try {
            // entries older than one minute are dropped
            val lastValidTime = timeStamp - 60000L
            // Inclusive head map: an entry exactly 60000 ms older than timeStamp is also removed.
            val subMap = screenshotsMap.headMap(lastValidTime, true)

            removeFiles(context, subMap)
        } catch (exp: Exception) {
            // Failures are only logged, so addEntry still stores the new entry.
            Log.d("ObreVia-ScreenshotDataHelper", "removeOlderFiles. Exception!! $exp lastValidTime = ${timeStamp - 60000L}")
        }
    }

    /**
     * Empties only the in-memory map; the files are left in place.
     */
    fun clear() {
        screenshotsMap.clear()
    }
}
