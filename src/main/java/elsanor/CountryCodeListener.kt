/*
 * Callback interface that delivers one country code string.
 */
package elsanor

/**
 * Answered once with the Samsung Account country code, or "NONE" (no account) or "FAIL".
 */
interface CountryCodeListener {
    fun onCountryCodeReceived(countryCode: String)
}
