/*
 * Fetches a country code from an account service over a bound AIDL connection, caches it in
 * preferences and hands it to queued listeners. getCountryCode queues each listener. While the
 * state is REQUESTED, new listeners only join the queue, and notifyPendingCallbacks gives one
 * result to all of them, clears the queue and sets READY. A fresh lookup runs only when no check
 * was saved or the last one is over a day old; otherwise the cached code is delivered. loadState
 * must run first to move the state from NONE to LOADED, since getCountryCode queues listeners only
 * in READY, LOADED or REQUESTED.
 */
package elsanor

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.provider.Settings
import android.util.Log
import app.obrevia.DeviceChecks
import app.obrevia.ObreViaPrefs

private const val TAG = "ElsaNorGetter"

object CountryCodeManager {
    /**
     * Request id for each new connection; it is post-incremented, so the first lookup sends 42 and
     * the next sends 43.
     */
    private var requestCounter = 42
    private var state: State = State.NONE
    /**
     * Last known code, or "NONE" when no account exists, or "FAIL" when the service gave no code;
     * loadState reads it from preferences and every change is written back.
     */
    private var countryCode: String = "NONE"
    private var activeConnection: ServiceConnection? = null
    private val pendingCallbacks: MutableList<CountryCodeListener> = mutableListOf()
    /**
     * Access token from the previous lookup, sent back to the service as expired_access_token;
     * null when none is stored.
     */
    private var expiredToken: String? = null

    /**
     * Synchronized on the manager, so two callers cannot both see READY and both start a lookup;
     * the second sees REQUESTED and only queues its listener.
     */
    @JvmStatic
    @Synchronized
    fun getCountryCode(context: Context, callback: CountryCodeListener) {
        Log.d(TAG, "getCountryCode: thread ${Thread.currentThread().name}")
        when (getState()) {
            State.READY, State.LOADED -> {
                addPendingCallback(callback)
                updateState(State.REQUESTED)
            }
            State.REQUESTED -> {
                addPendingCallback(callback)
                return
            }
            else -> {
                Log.e(TAG, "getCountryCode: unexpected state ${getState()}")
            }
        }
        if (shouldRecheck(context)) {
            Log.i(TAG, "getCountryCode: from SA")
            // With no account of this type there is nothing to ask, so "NONE" is stored and
            // delivered at once without binding.
            val accounts = AccountManager.get(context).getAccountsByType("com.osp.app.signin")
            if (accounts.isEmpty()) {
                Log.i(TAG, "no SA")
                countryCode = "NONE"
                persistCountryCode(context, countryCode)
                notifyPendingCallbacks(countryCode)
                return
            }
            // The country code arrives either on the main thread, posted by TokenResultCallback,
            // or straight from reportFailure. Receiving it stores the code, unbinds, and answers
            // every queued listener.
            activeConnection = ElsaNorConnection(
                context = context, expiredToken = expiredToken,
                requestId = requestCounter++,
                callback = object : TokenCallback {
                    override fun onCountryCodeReceived(countryCode: String) {
                        this@CountryCodeManager.updateCountryCode(context, countryCode)
                        this@CountryCodeManager.unbindService(context)
                        this@CountryCodeManager.activeConnection = null
                        this@CountryCodeManager.notifyPendingCallbacks(countryCode)
                    }

                    // Keeps the token for the next lookup; the null sent on failure clears it both
                    // in memory and in preferences.
                    override fun onTokenReceived(accessToken: String?) {
                        this@CountryCodeManager.expiredToken = accessToken
                        this@CountryCodeManager.persistExpiredToken(context, accessToken)
                    }
                }
            )

            // Saved before binding, so a failed lookup also waits a full day before the next try;
            // until then the cached code, possibly "FAIL", is delivered.
            saveCheckTime(context)

            val intent = Intent("com.msc.action.elsanor.REQUEST_SERVICE")
                .setClassName(
                    "com.osp.app.signin",
                    "com.msc.sa.service.RequestService"
                )

            // A refused bind (service missing, disabled or not allowed) fails the lookup at once.
            activeConnection?.let {
                if (!context.bindService(intent, it, Context.BIND_AUTO_CREATE)) {
                    (it as ElsaNorConnection).reportFailure("can not bind")
                }
            }

        } else {
            Log.i(TAG, "getCountryCode: cached ${countryCode}")
            notifyPendingCallbacks(countryCode)
        }
    }

    fun updateCountryCode(
        context: Context,
        newCountryCode: String?
    ) {
        // A null code becomes "FAIL". It is persisted so that loadState restores it after a
        // restart.
        this.countryCode = newCountryCode ?: "FAIL"
        this.persistCountryCode(context, countryCode)
    }

    @JvmStatic
    fun loadState(context: Context) {
        val prefs = ObreViaPrefs.getInstance(context)

        this.countryCode = prefs.getString("IDS_COUNTRY_CODE_SAMSUNG_ACCOUNT", "NONE") ?: "NONE"

        this.expiredToken = prefs.getString("IDS_SAMSUNG_ACCOUNT_EXPIRED_TOKEN", "")
        Log.d(TAG, "loadState: $countryCode ${!expiredToken.isNullOrEmpty()}")

        // persistExpiredToken stores a missing token as an empty string; turning that back into
        // null keeps expired_access_token out of the request bundle.
        if (expiredToken.isNullOrEmpty()) {
            expiredToken = null
        }

        // LOADED is the state that lets getCountryCode start its first lookup.
        updateState(State.LOADED)
    }

    /**
     * NONE until loadState runs, LOADED after it, REQUESTED while a round is in progress, READY
     * once a result has been delivered.
     */
    enum class State {
        NONE, LOADED, REQUESTED, READY
    }

    fun addPendingCallback(listener: CountryCodeListener) {
        // Locks the list, not the manager, because notifyPendingCallbacks also runs from the
        // connection's callback outside the manager's monitor.
        synchronized(pendingCallbacks) {
            pendingCallbacks.add(listener)
        }
    }

    // The system property can force the result to "NONE" or "FAIL".
    fun applyPropertyOverride(countryCode: String): String {
        var resultCountryCode = countryCode

        try {
            // Example: property value "1" turns a real code into "NONE", "2" turns it into "FAIL",
            // and any other value leaves it unchanged.
            resultCountryCode = when (DeviceChecks.getSystemProperty("samsung.obrevia.sa", "")) {
                "1" -> "NONE"
                "2" -> "FAIL"
                else -> countryCode
            }
        } catch (e: Settings.SettingNotFoundException) {}

        Log.i(TAG, "ObreVia CC: $resultCountryCode")
        return resultCountryCode
    }

    fun notifyPendingCallbacks(countryCode: String) {
        // The override changes only what listeners receive; the stored code stays as the service
        // gave it.
        val resultCountryCode = applyPropertyOverride(countryCode)

        synchronized(pendingCallbacks) {
            pendingCallbacks.forEach { callback ->
                callback.onCountryCodeReceived(resultCountryCode)
            }
            // Clearing after delivery makes each listener fire once per round.
            pendingCallbacks.clear()
        }
        // READY lets the next getCountryCode start a new round.
        updateState(State.READY)
    }

    fun saveCheckTime(context: Context?) {
        if (context == null) {
            return
        }
        ObreViaPrefs.getInstance(context).putLong(
            "LAST_SAMSUNG_ACCOUNT_CC_CHECK",
            System.currentTimeMillis()
        )
    }

    fun persistCountryCode(context: Context, countryCode: String) {
        ObreViaPrefs.getInstance(context).putString("IDS_COUNTRY_CODE_SAMSUNG_ACCOUNT", countryCode)
    }

    fun persistExpiredToken(context: Context, expiredToken: String?) {
        ObreViaPrefs.getInstance(context).putString("IDS_SAMSUNG_ACCOUNT_EXPIRED_TOKEN", expiredToken ?: "")
    }

    @Synchronized
    fun getState(): State {
        Log.d(TAG, "getState: $state")
        return state
    }

    @Synchronized
    fun updateState(newState: State) {
        Log.d(TAG, "setState: $newState was $state")
        state = newState
    }

    fun shouldRecheck(context: Context): Boolean {
        val lastCheckTimestamp: Long = ObreViaPrefs.getInstance(context)
            .getLong("LAST_SAMSUNG_ACCOUNT_CC_CHECK", 0)
        // Example: a check 25 hours ago gives 90,000,000 ms, which is above 86,400,000, so a
        // recheck runs; a stored 0 means no check was ever saved.
        return lastCheckTimestamp == 0L || System.currentTimeMillis()
            .minus(lastCheckTimestamp) > 24 * 60 * 60 * 1000
    }

    fun unbindService(context: Context?) {
        Log.d(TAG, "unbind: ct: ${context != null} sc: ${activeConnection != null} ${Thread.currentThread().name}")
        // Calls onServiceDisconnected(null) first, so the connection drops its callback and
        // context; with a null component it does not report a failure again.
        activeConnection?.let { connection ->
            context?.let { ctx ->
                connection.onServiceDisconnected(null)
                ctx.unbindService(connection)
            }
        }
        // Cleared even when no context was given, so the manager forgets the connection either
        // way.
        activeConnection = null
    }

    /**
     * State handling:
     * 1. getCountryCode called ->
     *
     *     a. if state REQUESTED add callback to array
     *
     *     b. if state READY or LOADED add callback, set state REQUESTED and answer from SA or cache
     *
     * 2. SAService answered -> set state READY
     */
}
