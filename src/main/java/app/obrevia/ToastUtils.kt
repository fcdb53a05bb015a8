/*
 * Shows a short toast, and does nothing when the context or the text is null.
 */
package app.obrevia

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context?, text: String?) {
        if (context == null) return
        if (text == null) return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
