/*
 * Declares the store's product-list endpoint as a Retrofit GET call whose query parameters all
 * come from the caller, and builds its implementation. getApi chooses the base URL and hands it to
 * createApi, which wires an OkHttp client that first adds the language header and then logs each
 * call.
 */
package app.samsungapps

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

interface SamsungAppsApi {
    /**
     * The raw ResponseBody is returned because the Retrofit builder registers no converter; the
     * caller parses the XML text itself.
     */
    @GET("product/getContentCategoryProductList.as")
    fun getContentCategoryProductList(
        @Query("contentCategoryID") contentCategoryID: String,
        @Query("callerId") callerId: String,
        @Query("versionCode") versionCode: Long,
        @Query("mcc") mcc: String,
        @Query("mnc") mnc: String,
        @Query("csc") csc: String,
        @Query("cc") cc: String,
        @Query("deviceId") deviceId: String,
        @Query("sdkVer") sdkVer: String,
        @Query("systemId") systemId: Long,
        @Query("extuk") extuk: String,
        @Query("abiType") abiType: String,
        @Query("imgWidth") imgWidth: Int,
        @Query("imgHeight") imgHeight: Int,
        @Query("startNum") startNum: Int,
        @Query("endNum") endNum: Int,
        @Query("alignOrder") alignOrder: String,
        @Query("status") status: Int,
        @Query("pd") pd: String
    ): Call<ResponseBody>

    companion object ApiFactory {
        fun getApi(): SamsungAppsApi {
            // The store's host, unless the system property obrevia.store.url names another base URL.
            return createApi(System.getProperty("obrevia.store.url") ?: "https://vas.samsungapps.com/")
        }

        // Application interceptors run in the order added, so the logger sees the request after
        // the Accept-Language header has been set.
        fun createApi(baseUrl: String): SamsungAppsApi {
            // Build the HTTP client with the interceptors
            val client = OkHttpClient.Builder()
                .addInterceptor(LanguageInterceptor())
                .addInterceptor(createLoggingInterceptor()) // Use a method to create logging interceptor
                .build()

            // Retrofit rejects a base URL that does not end in a slash, so a property value
            // without one makes baseUrl throw IllegalArgumentException.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .build()
                .create(SamsungAppsApi::class.java)
        }

        // Helper method to create a logging interceptor
        fun createLoggingInterceptor(): HttpLoggingInterceptor {
            return HttpLoggingInterceptor().apply {
                // BASIC logs only the request line and the response status, time and size, not
                // headers or bodies; the logged URL still carries every query parameter.
                setLevel(HttpLoggingInterceptor.Level.BASIC) // Set log level
            }
        }
    }
}
