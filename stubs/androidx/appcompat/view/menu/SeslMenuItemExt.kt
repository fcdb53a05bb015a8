// Stand-in for the badge text of Samsung's SESL menu items (One UI widget library, on no
// registry): the badge is shown after the item's title, and a null text removes it.
package androidx.appcompat.view.menu

import android.view.MenuItem
import java.util.WeakHashMap

private val baseTitles = WeakHashMap<MenuItem, CharSequence?>()

fun MenuItem.setBadgeText(text: String?) {
    val base = baseTitles.getOrPut(this) { title }
    title = if (text.isNullOrEmpty()) base else "$base  $text"
}
