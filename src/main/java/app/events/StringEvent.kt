package app.events

/**
 * Event carrying a string key, e.g. "gameplugins_floating_hide".
 */
data class StringEvent(val key: String)
