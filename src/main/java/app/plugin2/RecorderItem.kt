package app.plugin2

/** One row of the recorder table: a finished or running recording. */
data class RecorderItem(
    val pkgName: String?,
    val contentUri: String?,
    val startTime: Long,
    val endTime: Long,
    val fileSize: Long,
    val videoResolution: Int,
    val videoBitRate: Int,
    val autoBitRate: Boolean,
    val audioSource: Int,
    val stopErrorCode: Int
)
