package elsanor

/**
 * Gets the country code, and through onTokenReceived either the access token or null.
 */
interface TokenCallback : CountryCodeListener{
    fun onTokenReceived(accessToken: String?)
}
