/*
 * Gives Gson the generic list type needed to parse country entries.
 */
package app.country

import com.google.gson.reflect.TypeToken

class CountryListToken : TypeToken<List<CountryUtil.CountryInfo>>()
