package app.events

/**
 * Event carrying a numeric code, e.g. 30001 (show floating settings) or 30003 (hide them).
 */
data class CodeEvent(val code: Int)
