// Stand-in for the Samsung Account sign-in app (package com.osp.app.signin, service
// com.msc.sa.service.RequestService). A plain host: it registers callbacks and answers an
// access-token request with a token and the account's country code ("cc").
package host

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import aidl.IAccountCallback
import aidl.IAccountService
import org.robolectric.Shadows.shadowOf

class AccountHost : IAccountService.Stub() {
    /** Country code of the signed-in account. */
    var countryCode = "USA"
    val callbacks = mutableMapOf<String, IAccountCallback>()
    /** Expired tokens the app sent back, in order. */
    val expiredTokens = mutableListOf<String?>()
    /** False: a token request is taken and never answered (the sign-in app dies before it answers). */
    var answers = true
    private var issued = 0

    @Synchronized
    override fun registerCallback(clientId: String?, clientSecret: String?, packageName: String?, callback: IAccountCallback?): String? {
        callback ?: return null
        val code = "reg-${callbacks.size + 1}"
        callbacks[code] = callback
        return code
    }

    @Synchronized
    override fun unregisterCallback(registrationCode: String?): Boolean = callbacks.remove(registrationCode) != null

    @Synchronized
    override fun requestAccessToken(requestId: Int, registrationCode: String?, data: Bundle?): Boolean {
        val callback = callbacks[registrationCode] ?: return false
        if (!answers) return true
        expiredTokens += data?.getString("expired_access_token")
        val result = Bundle()
        result.putString("access_token", "token-${++issued}")
        if (data?.getStringArray("additional")?.contains("cc") == true) result.putString("cc", countryCode)
        callback.onAccessTokenReceived(requestId, true, result)
        return true
    }

    companion object {
        const val PACKAGE = "com.osp.app.signin"
        const val ACTION = "com.msc.action.elsanor.REQUEST_SERVICE"
        val COMPONENT = ComponentName(PACKAGE, "com.msc.sa.service.RequestService")

        /** Installs the sign-in app with one signed-in account, and routes its bind to this host. */
        /** The host of the running device (set by [install]). */
        lateinit var current: AccountHost

        @JvmStatic
        fun install(app: Application, signedIn: Boolean = true): AccountHost {
            val host = AccountHost()
            current = host
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = PACKAGE
                applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
            })
            if (signedIn) shadowOf(AccountManager.get(app)).addAccount(Account("player@example.com", PACKAGE))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(ACTION).setComponent(COMPONENT), COMPONENT, host)
            return host
        }
    }
}
