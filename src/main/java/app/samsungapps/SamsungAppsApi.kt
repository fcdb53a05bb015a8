package app.samsungapps

import ca.e0_2
import ca.z_2
import va.b_2
import wa.f_2
import wa.t_2

interface SamsungAppsApi {
    @f_2("product/getContentCategoryProductList.as")
    fun getContentCategoryProductList(
        @t_2("contentCategoryID") contentCategoryID: String,
        @t_2("callerId") callerId: String,
        @t_2("versionCode") versionCode: Long,
        @t_2("mcc") mcc: String,
        @t_2("mnc") mnc: String,
        @t_2("csc") csc: String,
        @t_2("cc") cc: String,
        @t_2("deviceId") deviceId: String,
        @t_2("sdkVer") sdkVer: String,
        @t_2("systemId") systemId: Long,
        @t_2("extuk") extuk: String,
        @t_2("abiType") abiType: String,
        @t_2("imgWidth") imgWidth: Int,
        @t_2("imgHeight") imgHeight: Int,
        @t_2("startNum") startNum: Int,
        @t_2("endNum") endNum: Int,
        @t_2("alignOrder") alignOrder: String,
        @t_2("status") status: Int,
        @t_2("pd") pd: String
    ): b_2<e0_2>

    companion object ApiFactory {
        fun getApi(): SamsungAppsApi {
            // The host is fixed here. Use createApi to point at a different base URL.
            return createApi("https://vas.samsungapps.com/")
        }

        fun createApi(baseUrl: String): SamsungAppsApi {
            // Build the HTTP client with the interceptors
            val client = z_2.a_2()
                .a(LanguageInterceptor())
                .a(createLoggingInterceptor()) // Use a method to create logging interceptor
                .b()

            return va.t_2.b_2()
                .b(baseUrl)
                .e(client)
                .c()
                .b(SamsungAppsApi::class.java)
        }

        // Helper method to create a logging interceptor
        fun createLoggingInterceptor(): pa.a_2 {
            return pa.a_2().apply {
                c(pa.a_2.a_3.BASIC) // Set log level
            }
        }
    }
}
