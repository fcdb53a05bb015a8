package app.events

/** Asks the service to restart the given plugins of the running game (fake stop/start or pause/resume). */
data class PluginsRestartEvent(val packages: Set<String>)
