/*
 * Shows the open-source license text. onInit reads a bundled asset as UTF-8 lines and puts the
 * joined text into a TextView, and an empty string is shown if the asset cannot be read.
 */
package com.samsung.android.game.obrevia.ui.main.oneui.about

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.samsung.android.game.obrevia.R
import base.BaseActivity
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

class OpenSourceLicenseActivity : BaseActivity() {

    override fun onInit(savedInstanceState: Bundle?) {
        val openSourceText = loadAssetText(this, "opensource.txt")
        val textView = findViewById<TextView>(R.id.open_source_text)
        // If the layout has no view with this id, the loaded text is discarded.
        textView?.text = openSourceText

    }

    private fun loadAssetText(context: Context, assetFileName: String) : String {
        try {
            // Both use blocks close the reader and the stream, even though the return inside
            // leaves them early.
            context.assets.open(assetFileName).use { stream ->
                BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8)).use { reader ->
                    // Lines are joined with '\n', without a trailing newline
                    val buf = StringBuilder()
                    // For asset lines "a" and "b" the result is "a\nb". An empty asset gives "".
                    var isFirstLine = true
                    while (true) {
                        val line = reader.readLine() ?: break
                        if (isFirstLine) {
                            isFirstLine = false
                        } else {
                            buf.append('\n')
                        }
                        buf.append(line)
                    }
                    return buf.toString()
                }
            }
        } catch (e: IOException) {
            Log.e(OpenSourceLicenseActivity::class.java.simpleName, "loadAssetTextAsString Error opening asset $assetFileName")
            // Only an IOException is caught. It is logged and the screen gets empty text.
            return ""
        }
    }

    override fun getLayoutId() = R.layout.setting_open_source_license
}
