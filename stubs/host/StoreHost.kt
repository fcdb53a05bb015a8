// Stand-in for the store's catalogue server (GET product/getContentCategoryProductList.as): a
// small HTTP server on 127.0.0.1 that answers from the product list file host/store_products.tsv,
// honouring contentCategoryID and startNum/endNum, in the XML shape the store client parses. The
// app reaches it through the system property obrevia.store.url (SamsungAppsApi reads it).
package host

import android.app.Application
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class StoreHost private constructor() {
    class Product(val fields: Map<String, String>)

    /** The catalogue, read from the product list file; a test may empty it. */
    val products: MutableList<Product> = readProducts()

    /** A test may set an HTTP status (e.g. 500) the server answers with, a store result code, or a body. */
    @Volatile var httpStatus = 200
    @Volatile var resultCode = 0
    @Volatile var body: String? = null

    /** Query parameters of every catalogue request, in order. */
    val requests: MutableList<Map<String, String>> = java.util.Collections.synchronizedList(mutableListOf())

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/product/getContentCategoryProductList.as") { exchange ->
            val query = parseQuery(exchange.requestURI.rawQuery)
            requests += query
            val body = if (httpStatus == 200) (body ?: productListXml(query)).toByteArray() else ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "text/xml; charset=utf-8")
            exchange.sendResponseHeaders(httpStatus, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    private fun productListXml(query: Map<String, String>): String {
        val inCategory = products.filter { it.fields["contentCategoryID"] == query["contentCategoryID"] }
        val start = query["startNum"]?.toIntOrNull() ?: 1
        val end = query["endNum"]?.toIntOrNull() ?: inCategory.size
        val page = inCategory.drop(start - 1).take(maxOf(0, end - start + 1))
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>")
        sb.append("<resultCode>$resultCode</resultCode><resultMsg>${if (resultCode == 0) "Success" else "Fail"}</resultMsg>")
        sb.append("<serverType>stand-in</serverType><startNum>$start</startNum><endNum>${start + page.size - 1}</endNum>")
        sb.append("<isEndOfList>${start - 1 + page.size >= inCategory.size}</isEndOfList>")
        if (resultCode == 0) for (p in page) {
            sb.append("<appInfo>")
            for (key in APP_INFO_TAGS) {
                val value = p.fields[key].orEmpty()
                if (key == "description" || key == "sellerName") sb.append("<$key><![CDATA[$value]]></$key>")
                else sb.append("<$key>${value.replace("&", "&amp;").replace("<", "&lt;")}</$key>")
            }
            sb.append("<price>0</price><discountPrice>0</discountPrice><discountFlag>N</discountFlag><currencyUnit></currencyUnit>")
            sb.append("</appInfo>")
        }
        return sb.append("</result>").toString()
    }

    companion object {
        const val PROPERTY = "obrevia.store.url"
        private val APP_INFO_TAGS = listOf("productID", "productName", "appId", "versionCode", "versionName",
            "realContentSize", "iconImgURL", "sellerName", "averageRating", "description")

        /** The store of this run (one server a class loader). */
        @JvmStatic
        var current: StoreHost? = null
            private set

        /**
         * The catalogue side of the device: the stand-in plugin apps, the device-ID service, and
         * the store (started once), which the app's store client is pointed at; a new run gets a
         * fresh catalogue.
         */
        @JvmStatic
        fun install(app: Application): StoreHost {
            resetCatalogue()
            PluginPackages.install(app)
            OaidHost.install(app)
            val host = current ?: StoreHost().also { current = it }
            host.products.clear(); host.products.addAll(readProducts())
            host.httpStatus = 200; host.resultCode = 0; host.body = null; host.requests.clear()
            System.setProperty(PROPERTY, host.baseUrl)
            return host
        }

        /** A new process: no plugin database helper of an earlier run (tests share one class loader). */
        @JvmStatic
        fun resetCatalogue() {
            val field = app.plugin2.PluginDatabaseHelper::class.java.getDeclaredField("instance")
            field.isAccessible = true
            (field.get(null) as app.plugin2.PluginDatabaseHelper?)?.close()
            field.set(null, null)
        }

        private fun readProducts(): MutableList<Product> {
            val text = StoreHost::class.java.getResourceAsStream("/host/store_products.tsv")!!.bufferedReader().readText()
            val lines = text.lines().filter { it.isNotBlank() }
            val header = lines.first { it.startsWith("# contentCategoryID") }.removePrefix("# ").split("\t")
            return lines.filter { !it.startsWith("#") }
                .map { line -> Product(header.zip(line.split("\t")).toMap()) }
                .toMutableList()
        }

        private fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split("&").filter { it.contains("=") }.associate {
                val (k, v) = it.split("=", limit = 2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
    }
}
