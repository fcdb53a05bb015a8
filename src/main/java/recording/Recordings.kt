/*
 * Wraps a list of recording statuses under the JSON key recordings.
 */
package recording

import com.google.gson.annotations.SerializedName

data class Recordings(
    @SerializedName("recordings")
    val recordings: List<RecordStatus> = emptyList()
)
