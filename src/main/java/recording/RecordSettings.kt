/*
 * Capture options carried as JSON under the Gson names; only resolution 0 with audio source 2
 * passes validation, so the defaults fail.
 */
package recording

import com.google.gson.annotations.SerializedName

data class RecordSettings(

        @SerializedName("audio_source")
        val audioSource: Int = 0,
        @SerializedName("resolution")
        val resolution: Int = 720,
        @SerializedName("bitrate")
        val bitrate: Int = 0,
        @SerializedName("is_auto_bitrate")
        val autoBitrate: Boolean = true
)
