/*
 * Runs one request against the account service. Once bound, onServiceConnected wraps the binder as
 * IAccountService, and requestAccessToken registers a TokenResultCallback and asks for a token
 * with the extra "cc" field. The answer comes back through that AIDL callback. Each failure path
 * goes through reportFailure, which hands a null token and "FAIL" to the TokenCallback and tears
 * the connection down. onServiceDisconnected nulls the service, callback and context, so after
 * teardown a new connect event is only logged.
 */
package elsanor

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import aidl.IAccountCallback
import aidl.IAccountService

private const val TAG = "ElsaNorGetter"

class ElsaNorConnection(
    context: Context?,
    val expiredToken: String?,
    val requestId: Int,
    callback: TokenCallback?
) : ServiceConnection {
    /**
     * Nullable, so teardown can drop both context and callback.
     */
    var context: Context?
    var accountService: IAccountService? = null
    /**
     * Id returned by registerCallback; it is needed both to request the token and to unregister.
     */
    var registrationId: String? = null
    var accountCallback: IAccountCallback? = null
    var callback: TokenCallback?

    fun reportFailure(error: String) {
        Log.e(TAG, "fail: $error")

        // onTokenReceived(null) comes first, so a listener that stores its argument clears its saved token
        // before it receives "FAIL".
        callback?.onTokenReceived(null);
        callback?.onCountryCodeReceived("FAIL")
        onServiceDisconnected(null)
    }

    fun requestAccessToken(context: Context, tokenCallback: TokenCallback) {
        // Each request gets a new TokenResultCallback, and any earlier registration is dropped
        // before the new one is made.
        accountCallback = TokenResultCallback(context, tokenCallback)
        unregister()
        registrationId = registerWithService()
        // If registration returns null, it is retried once.
        if (registrationId == null) {
            Log.d(TAG, "try to register again")
            registrationId = registerWithService()
        }

        Log.i(TAG, "[AIDL] onServiceConnected code ${(registrationId != null)}")

        val additionalData = Bundle()
        val additionalMapping = arrayOf("cc")

        if (expiredToken != null) {
            additionalData.putString("expired_access_token", expiredToken)
        }

        additionalData.putStringArray("additional", additionalMapping)

        // Without a service this gives null, which counts as a failure below just as false does.
        val requested = accountService?.requestAccessToken(requestId, registrationId, additionalData)

        Log.d(TAG, "requested ${requested} rc ${registrationId != null} cb ${accountCallback != null}")

        if (requested != true) {
            reportFailure("can not reuest token")
        }
    }

    fun registerWithService(): String? {
        return accountService?.registerCallback("YOUR_CLIENT_ID", "", "com.example.app", accountCallback)
    }

    fun unregister() {
        Log.d(TAG, "unregister: rc:${registrationId != null} sa:${accountService != null}")
        // A RemoteException is only logged, since teardown goes on either way.
        if (registrationId != null && accountService != null) {
            try {
                accountService?.unregisterCallback(registrationId)
            } catch (e: RemoteException) {
                Log.d(TAG, "unregister: exception: ${e.message}")
            }
        }
        registrationId = null
    }

    init {
        this.context = context
        this.callback = callback
    }

    @Synchronized
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        accountService = IAccountService.Stub.asInterface(iBinder)
        Log.i(TAG, "[AIDL] onServiceConnected")
        val currentContext = context
        val currentCallback = callback

        // A null context or callback means teardown already happened, so the connection does not
        // start a new request.
        if (currentContext != null && currentCallback != null) {
            try {
                requestAccessToken(currentContext, currentCallback)
            } catch (e: Exception) {
                Log.e(TAG, "service connection catch ", e)
                reportFailure(Log.getStackTraceString(e))
            }
            return
        }

        Log.i(TAG, "Expired connection")
    }

    /**
     * Clearing callback and context here means a later onServiceConnected only logs an expired
     * connection. The system's call (with the component) while a request is still unanswered
     * means the service died: the request is reported as a failure.
     */
    @Synchronized
    override fun onServiceDisconnected(componentName: ComponentName?) {
        Log.i(TAG, "sa disconnected")
        if (componentName != null && callback != null) reportFailure("service died")
        unregister()

        accountService = null
        accountCallback = null
        callback = null
        context = null
    }
}
