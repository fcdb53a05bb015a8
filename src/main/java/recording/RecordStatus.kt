/*
 * Describes one recording as JSON: a status code (0 when idle or ended), start and end times,
 * content URI, package, error code and the settings used.
 */
package recording

import com.google.gson.annotations.SerializedName

data class RecordStatus(
    @SerializedName("record_status_code")
    val recordStatusCode: Int = 0,
    @SerializedName("start")
    val startTime: Long = 0,
    @SerializedName("end")
    val endTime: Long = 0,
    @SerializedName("record_uri")
    val recordContentUri: String? = null,
    @SerializedName("package")
    val gamePkg: String? = null,
    @SerializedName("error_code")
    val errorCode: Int = 0,
    @SerializedName("record_settings")
    val recordSettings: RecordSettings? = null
)
