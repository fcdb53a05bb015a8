/*
 * Finds the current country's record by reading a bundled JSON asset into a list and matching each
 * entry's mcc against the MCC resolved for the device. getPpType builds on getCountryInfo and
 * falls back to "NONE" when no entry matches or reading fails. The asset is opened and parsed
 * again on every call, with nothing cached between calls.
 */
package app.country

import android.content.Context
import android.util.Log
import app.obrevia.MccResolver
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.InputStreamReader

object CountryUtil {

    private const val TAG: String = "ObreVia-CountryUtil:"

    /**
     * Gson fills these fields by reflection using the SerializedName keys. Only mcc and ppType can
     * be read from outside, and both have private setters.
     */
    class CountryInfo {
        @SerializedName("country_code")
        private var countryCode: String? = null

        @SerializedName("country_name")
        private var countryName: String? = null

        @SerializedName("country_two_digit_code")
        private var countryTwoDigitCode: String? = null

        @SerializedName("mcc")
        var mcc: String? = null
            private set

        @SerializedName("pp_share_type")
        private var ppShareType: String? = null

        @SerializedName("pp_type")
        var ppType: String? = null
            private set

        @SerializedName("tnc_type")
        private var tncType: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CountryInfo) return false

            if (countryCode != other.countryCode) return false
            if (countryName != other.countryName) return false
            if (countryTwoDigitCode != other.countryTwoDigitCode) return false
            if (mcc != other.mcc) return false
            if (ppShareType != other.ppShareType) return false
            if (ppType != other.ppType) return false
            if (tncType != other.tncType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = countryCode!!.hashCode()
            result = 31 * result + countryName!!.hashCode()
            result = 31 * result + countryTwoDigitCode!!.hashCode()
            result = 31 * result + mcc!!.hashCode()
            result = 31 * result + ppShareType!!.hashCode()
            result = 31 * result + ppType!!.hashCode()
            result = 31 * result + tncType!!.hashCode()
            return result
        }

        override fun toString(): String {
            return "Country(code=$countryCode, name=$countryName, twoDigitCode=$countryTwoDigitCode, mcc=$mcc, ppShareType=$ppShareType, ppType=$ppType, tncType=$tncType)"
        }
    }

    fun getCountryInfo(context: Context): CountryInfo? {
        // The result may be null. The nullable equals used below treats two nulls as equal, so a
        // null MCC matches only entries whose mcc is also missing.
        val mcc: String? = MccResolver.resolveMcc(context, true)
        try {
            // use closes the reader even when parsing throws. A missing asset or malformed JSON
            // lands in the catch below and yields null.
            val countryList: List<CountryInfo> = InputStreamReader(context.assets.open("country_info.json")).use {
                Gson().fromJson(it, CountryListToken().type)
            }
            // Comparison ignores case, so "Abc" matches "abc". If several entries share an MCC,
            // the first in file order wins, and no match returns null.
            return countryList.firstOrNull { it.mcc.equals(mcc, ignoreCase = true) }
        } catch (e: Exception) {
            Log.e(TAG, "Exception :", e)
            return null
        }
    }

    /**
     * For example, with no matching entry, or after an exception, getCountryInfo returns null and
     * this returns "NONE".
     */
    fun getPpType(context: Context): String {
        val ppType = getCountryInfo(context)?.ppType
        return ppType ?: "NONE"
    }

}
