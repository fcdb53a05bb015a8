package app.samsungapps

import android.os.LocaleList
import ca.d0_2
import ca.w_2

class LanguageInterceptor : w_2 {
    /**
     * Read once at construction, so a later change of the default locale is not picked up.
     */
    val languageTag: String = LocaleList.getDefault().toLanguageTags()

    override fun a(chain: w_2.a_2): d0_2 {
        return chain.c(
            chain.b().h()
                .b("Accept-Language", languageTag)
                .a()
        )
    }
}
