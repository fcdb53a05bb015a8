/*
 * Picks a mobile country code by trying sources in order and stopping at the first that gives one.
 * The order is the SIM operator, then the network operator, then the country ISO mapped through
 * two parallel resource arrays, and last a default. The two operator readers are also public and
 * return an empty string when the code is unknown.
 */
package app.obrevia

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import com.samsung.android.game.obrevia.R

object MccResolver {
    private const val TAG = "ObreVia-TelephonyUtil:"

    @JvmStatic
    fun resolveMcc(context: Context, withDefaultMcc: Boolean): String {
        val mcc = getSimMcc(context)
        // Returned only when every source fails: "999" if the caller asks for a default, otherwise
        // an empty string.
        val mccByDefault = if (withDefaultMcc) "999" else ""
        if (mcc.isNotEmpty()) {
            Log.d(TAG, "Mcc selected by sim : $mcc")
            return mcc
        }
        val networkMcc = getNetworkMcc(context)
        if (networkMcc.isNotEmpty()) {
            Log.d(TAG, "Mcc selected by network : $networkMcc")
            return networkMcc
        }
        val countryIso2 = CountryUtils.getCountryIso2()
        val countryIsoes = context.resources.getStringArray(R.array.country_iso)
        val obtainTypedArray = context.resources.obtainTypedArray(R.array.matched_mcc)
        val isoMcc = try {
            // country_iso and matched_mcc are read as parallel arrays, so an ISO at index i maps
            // to the code at index i. An ISO missing from the list gives index -1, whose lookup
            // throws and is caught as no match.
            obtainTypedArray.getString(countryIsoes.toList().indexOf(countryIso2))
        } catch (e: RuntimeException) {
            Log.e(TAG, "Not matched mcc with countryIso")
            null
        } finally {
            obtainTypedArray.recycle()
        }
        if (isoMcc == null || isoMcc.isEmpty()) {
            Log.d(TAG, "Mcc selected by default : $mccByDefault")
            return mccByDefault
        }
        Log.d(TAG, "Mcc selected by country iso : $isoMcc")
        return isoMcc
    }

    @JvmStatic
    fun getNetworkMcc(context: Context): String {
        val operator = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkOperator
        // Keeps the first three characters, so "45005" gives "450"; a string of three or fewer
        // characters gives an empty string.
        return if (operator != null && operator.length > 3) {
            operator.substring(0, 3)
        } else {
            ""
        }
    }

    @JvmStatic
    fun getSimMcc(context: Context): String {
        val simOperator = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.simOperator
        return if (simOperator != null && simOperator.length > 3) {
            simOperator.substring(0, 3)
        } else {
            ""
        }
    }
}
