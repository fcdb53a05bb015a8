/*
 * Event value carrying a nullable package name, compared by value as a data class.
 */
package app.events

data class PluginInstalledEvent(val pkgName: String?)
