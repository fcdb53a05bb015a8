/*
 * Keeps the record of which update versions have already been reported, one fingerprint per
 * package, and stores it as JSON in ObreViaPrefs. load must run before anything else, because
 * state stays null until then and every query and record call does nothing. Entries for this app's
 * own package and entries for plugins are replaced separately, so recording one kind leaves the
 * other untouched. Record calls change only memory; the caller must call save to persist them.
 */
package app.update

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.obrevia.ObreViaPrefs
import app.obrevia.GsonHolder
import app.obrevia.PluginUtil
import app.plugin2.PluginCommonItem
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import java.util.Date

class UpdateStatus {
    /**
     * Stays null until load, and load always leaves it non-null.
     */
    private var state: UpdateRepository? = null

    /**
     * Returns the first matching entry, or null when there is none or load has not run.
     */
    fun findFingerprint(packageName: String): UpdateFingerprint? {
        return state?.fingerprints?.firstOrNull {
            it.packageName == packageName
        }
    }

    fun recordObreViaVersion(context: Context,
                             installedVersionCode: Int,
                             availableVersionCode: Int
    ) {
        state?.fingerprints?.run {
            // Only this app's own entry is removed, so plugin entries survive.
            removeIf {
                isCurrentPackage(context, it)
            }
            add(
                UpdateFingerprint(
                    context.packageName,
                    installedVersionCode,
                    availableVersionCode
                )
            )
        }
    }

    fun recordPluginsVersions(context: Context, items: List<PluginCommonItem>) {
        Log.d(TAG, "applyPluginsReported: ${items.size}")
        state?.fingerprints?.run {
            // Every other package's entry is removed, so the plugin fingerprints become exactly
            // the given list, while this app's own entry is kept.
            removeIf {
                isOtherPackage(context, it)
            }

            // Plugins without a newer version get no fingerprint, which matches the filter in
            // arePluginsReported.
            val newVersionPlugins = items.filter { PluginUtil.hasNewerVersion(it) }
            newVersionPlugins.forEach {
                Log.d(TAG, "add: ${it.packageName}")
                add(UpdateFingerprint(it.packageName,
                    it.installedVersionCode,
                    (it.availableVersionCode ?: "0").toInt()
                ))
            }
        }
    }

    fun load(context: Context) {
        val prefs = ObreViaPrefs.getInstance(context.applicationContext)
        val update_repository = prefs.getString("update_repository", "")
        Log.i(TAG, "load: [$update_repository]")
        try {
            // An empty string, a JSON null or malformed JSON leaves state null, and a fresh
            // default is created below.
            if (!TextUtils.isEmpty(update_repository)) {
                GsonHolder.gson.fromJson(
                    update_repository,
                    UpdateRepository::class.java)?.let {
                    state = it
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e(TAG, "load: ", e)
        }
        if (state  == null) {
            Log.d(TAG, "load: default state")
            state = UpdateRepository(System.currentTimeMillis(), ArrayList())
        }
        Log.i(TAG, "load: latest save ${Date(state?.timeStamp ?: 0)}")
    }

    /**
     * A blank JSON string is not written, so the previously stored value is kept.
     */
    fun save(context: Context) {
        val prefs = ObreViaPrefs.getInstance(context.applicationContext)
        val json = GsonHolder.gson.toJson(state)
        Log.i(TAG, "save: $json")
        if (!TextUtils.isEmpty(json)) {
            prefs.putString("update_repository", json)
        }
    }

    /**
     * The SerializedName keys are the stored JSON format; renaming them would stop data saved
     * earlier from loading. timeStamp is set only when load builds a default.
     */
    data class UpdateRepository(
        @SerializedName("timestamp")
        val timeStamp: Long,
        @SerializedName("update_repository")
        val fingerprints: MutableList<UpdateFingerprint>
    )

    /**
     * availableVersionCode is stored under the latest_version_code key.
     */
    data class UpdateFingerprint(
        @SerializedName("package_name")
        val packageName: String,
        @SerializedName("installed_version_code")
        val installedVersionCode: Int,
        @SerializedName("latest_version_code")
        val availableVersionCode: Int
    )


    /**
     * Predicates for the removeIf calls above; both compare with the context's package name.
     */
    companion object {
        fun isOtherPackage(context: Context, it: UpdateFingerprint) = it.packageName != context.packageName
        fun isCurrentPackage(context: Context, updateFingerprint: UpdateFingerprint) = updateFingerprint.packageName == context.packageName
    }
}

private const val TAG = "ObreVia-UpdateStatus"
