package elsanor

/**
 * Gets the country code, and through onError either the access token or null.
 */
interface TokenCallback : CountryCodeListener{
    fun onError(error: String?)
}
