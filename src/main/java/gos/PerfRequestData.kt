package gos

/** A plugin's performance-data subscription: the GOS request JSON, polled every [interval] ms. */
data class PerfRequestData(val requestJson: String, val interval: Int)
