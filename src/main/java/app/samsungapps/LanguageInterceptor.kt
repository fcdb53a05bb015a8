/*
 * Sets the Accept-Language header of every request passing through the client to the device's
 * locale list, which is read once when the interceptor is built.
 */
package app.samsungapps

import android.os.LocaleList
import okhttp3.Interceptor
import okhttp3.Response

class LanguageInterceptor : Interceptor {
    val languageTag: String = LocaleList.getDefault().toLanguageTags()

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("Accept-Language", languageTag)
                .build()
        )
    }
}
