/*
 * Converts a JSON array into a list of strings in index order.
 */
package app.util

import org.json.JSONArray

object CollectionUtil {
    /** The array's entries as strings (non-string entries by their text). */
    @JvmStatic
    fun toStringList(array: JSONArray): List<String> = (0 until array.length()).map { array.getString(it) }
}
