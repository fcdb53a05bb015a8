/*
 * Shows the terms and conditions: the HTML text from PolicyTexts is parsed with Html.fromHtml and
 * set on the description TextView, if the layout has one.
 */
package com.samsung.android.game.obrevia.ui.main.oneui.about

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import obrevia.PolicyTexts
import com.samsung.android.game.obrevia.R
import base.BaseActivity

class TermsAndConditionsActivity : BaseActivity() {

    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<TextView?>(R.id.tv_description)?.text = Html.fromHtml(PolicyTexts.getTermsAndConditions(this))
    }

    override fun getLayoutId() = R.layout.setting_terms_and_conditions
}
