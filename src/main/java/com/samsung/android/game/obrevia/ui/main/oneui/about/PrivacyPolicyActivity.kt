package com.samsung.android.game.obrevia.ui.main.oneui.about

import android.os.Bundle
import android.text.Html
import obrevia.PolicyTexts
import com.samsung.android.game.obrevia.R
import base.BaseActivity
import kotlinx.android.synthetic.main.setting_privacy_policy.*

class PrivacyPolicyActivity : BaseActivity() {

    override fun onInit(savedInstanceState: Bundle?) {
        // The policy text is HTML markup. Nothing is set if the layout lacks tv_description.
        tv_description?.text = Html.fromHtml(PolicyTexts.getPrivacyPolicy(this))
    }

    override fun getLayoutId() = R.layout.setting_privacy_policy
}
