/*
 * Describes an Android launch intent as Gson-mapped data and turns it into a real Intent. toIntent
 * copies action, component, data uri, flags and extras onto a fresh Intent; startType is kept and
 * compared but never applied to it. isSameIntent compares two specs field by field, treating two
 * nulls as equal and using ComponentRef.isSameComponent and areExtrasEqual. equals and hashCode
 * cover the same six fields.
 */
package app.launch

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.gson.annotations.SerializedName

class IntentSpec(
    @SerializedName("action")
    val action: String? = null,
    @SerializedName("component")
    val component: ComponentRef? = null,
    @SerializedName("uri")
    val uri: String? = null,
    @SerializedName("start_type")
    val startType: Int = 1,
    @SerializedName("flags")
    val flags: Int = 0,
    @SerializedName("intent_extras_map")
    val extrasMap: Map<String, Any?>? = null
) {

    companion object {
        private fun putExtraValue(intent: Intent, key: String, value: Any?) {
            // Only the listed scalar types reach the Intent; null, nested maps, lists and any
            // other value are logged and dropped.
            when (value) {
                is String -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                else -> Log.w("tag", "Intent unknown bundle data, key=${key}, value=${value}")
            }
        }

        /**
         * Check whether two IntentSpec instances are similar.
         * @param a intent a
         * @param b intent b
         * @return TRUE only when action/component/dataUri/type/flags/extrasMap matches
         */
        fun isSameIntent(a: IntentSpec?, b: IntentSpec?): Boolean {
            // null check
            if (a == null && b == null) return true
            if (a == null) return false
            if (b == null) return false

            if (a.action != b.action) return false
            // compare the reference first
            if (a.component !== b.component && !ComponentRef.isSameComponent(a.component, b.component)) return false
            if (a.uri != b.uri) return false
            if (a.startType != b.startType) return false
            if (a.flags != b.flags) return false
            // The reference check settles identical or both-null maps before the deeper
            // comparison.
            if (a.extrasMap !== b.extrasMap && !areExtrasEqual(a.extrasMap, b.extrasMap)) return false

            return true
        }

        fun areExtrasEqual(extrasMapA: Map<String, Any?>?, extrasMapB: Map<String, Any?>?): Boolean {
            // null check
            if (extrasMapA == null && extrasMapB == null) return true
            if (extrasMapA == null) return false
            if (extrasMapB == null) return false

            // Sizes must match first. Then each key of A must be in B, with a value equal to A's.
            if (extrasMapA.size != extrasMapB.size) return false
            for ((key, value) in extrasMapA) {
                // containsKey is needed because extrasMapB[key] is null both for a missing key and
                // for a key mapped to null, e.g. {"a": null} against {"b": null}.
                if (!extrasMapB.containsKey(key) || value != extrasMapB[key]) return false
            }

            return true
        }
    }

    fun toIntent(): Intent {
        val intent = Intent()
        intent.action = action
        component?.let {
            // A component with only one of package or class set is ignored, leaving the Intent
            // without an explicit component.
            if (it.className != null && it.packageName != null) {
                intent.component = ComponentName(it.packageName, it.className)
            }
        }
        uri?.let { intent.data = Uri.parse(it) }
        // Replaces any flags, since the Intent is new and only these flags are wanted.
        intent.flags = flags
        extrasMap?.forEach { (key, value) ->
            putExtraValue(intent, key, value)
        }
        return intent
    }

    /**
     * Check whether two IntentSpec instances are exactly same.
     * @param other other IntentSpec object
     * @return TRUE only when all properties matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntentSpec) return false

        if (action != other.action) return false
        // Uses ComponentRef.equals, so null and ComponentRef(null, null) differ here, unlike in
        // isSameIntent.
        if (component != other.component) return false
        if (uri != other.uri) return false
        if (startType != other.startType) return false
        if (flags != other.flags) return false
        if (extrasMap != other.extrasMap) return false

        return true
    }

    /**
     * Combines the same six fields as equals with the usual 31 multiplier, so equal specs give
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = action?.hashCode() ?: 0
        result = 31 * result + (component?.hashCode() ?: 0)
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + startType.hashCode()
        result = 31 * result + flags.hashCode()
        result = 31 * result + (extrasMap?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "Intent(action=$action, component=$component, dataUri=$uri, type=$startType, flags=$flags, extrasMap=$extrasMap)"
}
