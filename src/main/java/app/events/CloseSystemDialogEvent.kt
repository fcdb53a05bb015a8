/*
 * Event value holding a nullable package hash code, compared by value as a data class.
 */
package app.events

data class CloseSystemDialogEvent(val pkgHashCode: Int?)
