/*
 * Receives the service's answer to a token request and forwards it to a TokenCallback on the main
 * thread; all other account events are ignored. It drops its callback and context after the first
 * answer, so a later answer is only logged.
 */
package elsanor

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import aidl.IAccountCallback

private const val TAG = "ElsaNorGetter"

class TokenResultCallback(
    var context: Context?,
    var callback: TokenCallback?
) : IAccountCallback.Stub() {
    override fun onAccessTokenReceived(requestId: Int, success: Boolean, accountInfo: Bundle?) {
        // A failed answer, a missing bundle or a missing "cc" all yield "FAIL", and the token is
        // read only from a successful answer.
        var countryCode = "FAIL"
        var accessToken: String? = null
        if (success && accountInfo != null) {
            countryCode = accountInfo.getString("cc") ?: countryCode
            accessToken = accountInfo.getString("access_token")
        }
        Log.d(TAG, "GET sucess ${success} ${accountInfo?.getString("cc")}")
        // Captured before the fields are cleared below, so the posted block still has it.
        val currentCallback = callback

        if (currentCallback != null) {
            val handler = Handler(Looper.getMainLooper())
            // Both calls run on the main thread, country code first, then the access token through
            // onTokenReceived.
            handler.post {
                currentCallback.onCountryCodeReceived(countryCode)
                currentCallback.onTokenReceived(accessToken)
            }
        }

        callback = null
        context = null
    }

    override fun onUserInfoUpdated(requestId: Int, success: Boolean, bundle: Bundle?) {
    }

    override fun onSignOut(requestId: Int, success: Boolean, bundle: Bundle?) {
    }

    override fun onRegistrationChanged(requestId: Int, success: Boolean, bundle: Bundle?) {
    }
}
