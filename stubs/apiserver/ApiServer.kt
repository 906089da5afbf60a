/*
 * Stand-in for the ads board's REST API (the real server can't be reached from here). It answers
 * every call in service/ApiService.kt from a JSON data file, serves the pictures from the images/
 * folder beside that file, keeps what the app sends (new ads, inactive until a moderator turns them
 * on, and device registrations) and prints each request it takes.
 *
 * Start: mvn -q compile exec:java -Dexec.args="PORT [DATA_FILE]"; the app's API address is then
 * http://localhost:PORT/api/
 */
package apiserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.commons.fileupload.FileItem
import org.apache.commons.fileupload.FileUpload
import org.apache.commons.fileupload.UploadContext
import org.apache.commons.fileupload.disk.DiskFileItemFactory
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors

const val PAGE_SIZE = 10

class Category(val id: Int, val title: String, val image: String)

class Ad(
    val id: Int, val text: String, val price: Int, val currency: String, val category: Int,
    val image: String?, val galleries: List<String>, val phone_1: String, val phone_2: String?,
    val phone_whats_app: String?, val is_top: Boolean, val is_active: Boolean, val create_at: String
)

class Data(
    val whats_app_number: String, val information: String, val advertise: String,
    val categories: List<Category>, val ads: MutableList<Ad>
)

class Reply(val status: Int, val body: Any?)

val NOT_FOUND = Reply(404, mapOf("detail" to "not found"))

class ApiServer(dataFile: File, port: Int) {
    private val gson = GsonBuilder().serializeNulls().create()
    private val data: Data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val images = File(dataFile.absoluteFile.parentFile, "images")
    private val uploads: File = Files.createTempDirectory("api-uploads").toFile()
    val registrations = LinkedHashMap<String, JsonObject>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val ads: List<Ad> get() = synchronized(data) { data.ads.toList() }
    val url: String get() = "http://localhost:${server.address.port}/api/"

    private val executor = Executors.newFixedThreadPool(4)

    init {
        server.executor = executor
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
    }

    fun start() = apply { server.start() }

    fun stop() {
        server.stop(0)
        executor.shutdown()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        if (exchange.requestMethod == "GET" && path.startsWith("/media/")) {
            val name = File(path.removePrefix("/media/")).name
            val file = listOf(images, uploads).map { File(it, name) }.firstOrNull { it.isFile }
            println("GET $path -> ${if (file == null) 404 else 200}")
            val bytes = file?.readBytes() ?: ByteArray(0)
            exchange.sendResponseHeaders(if (file == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return
        }
        val reply = try {
            route(exchange, path.removePrefix("/api/").trim('/').split('/').map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") })
        } catch (e: Exception) {
            Reply(400, mapOf("error" to e.toString()))
        }
        println("${exchange.requestMethod} ${exchange.requestURI} -> ${reply.status}")
        val bytes = gson.toJson(reply.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange, p: List<String>): Reply {
        val base = "http://" + exchange.requestHeaders.getFirst("Host")
        val page = exchange.requestURI.rawQuery?.split('&')?.firstOrNull { it.startsWith("page=") }?.removePrefix("page=")?.toInt() ?: 1
        val listUrl = base + exchange.requestURI.rawPath
        val active by lazy { ads.filter { it.is_active }.sortedWith(compareBy<Ad>({ it.create_at }, { it.id }).reversed()) }
        fun inCategory(id: String) = active.filter { it.category.toString() == id }
        fun found(list: List<Ad>, text: String) = list.filter { it.text.contains(text, ignoreCase = true) }
        fun byPrice(list: List<Ad>, order: String) = when (order) {
            "asc" -> list.sortedBy { it.price }
            "desc" -> list.sortedByDescending { it.price }
            else -> null
        }
        fun paged(list: List<Ad>?) = if (list == null) NOT_FOUND else paginate(list, page, listUrl, base)
        return when (exchange.requestMethod) {
            "GET" -> when {
                p == listOf("ads") -> Reply(200, mapOf("count" to active.size, "next" to null, "results" to active.map { adJson(it, base) }))
                p == listOf("ads", "with_pagination") -> paged(active)
                p.size == 5 && p.take(3) == listOf("ads", "by", "category") && p[4] == "with_pagination" -> paged(inCategory(p[3]))
                p.size == 4 && p[0] == "ads" && p[1] == "search" && p[3] == "with_pagination" -> paged(found(active, p[2]))
                p.size == 5 && p[0] == "ads" && p[1] == "search" && p[4] == "with_pagination" -> paged(found(inCategory(p[2]), p[3]))
                p.size == 6 && p.take(4) == listOf("ads", "sort", "by", "price") && p[5] == "with_pagination" -> paged(byPrice(active, p[4]))
                p.size == 7 && p.take(4) == listOf("ads", "sort", "by", "price") && p[6] == "with_pagination" -> paged(byPrice(inCategory(p[4]), p[5]))
                p == listOf("categories") -> Reply(200, data.categories.map { categoryJson(it, base) })
                p == listOf("information") -> Reply(200, mapOf("id" to 1, "text" to data.information))
                p == listOf("advertise", "with_us") -> Reply(200, mapOf("id" to 1, "text" to data.advertise))
                p == listOf("whats_app_number") -> Reply(200, mapOf("id" to 1, "phone" to data.whats_app_number))
                p.size == 3 && p[0] == "v1" && p[1] == "ads" ->
                    ads.firstOrNull { it.id.toString() == p[2] }?.let { Reply(200, adJson(it, base)) } ?: NOT_FOUND
                else -> NOT_FOUND
            }
            "POST" -> if (p == listOf("create", "ads")) createAd(exchange, base) else NOT_FOUND
            "PUT" -> if (p == listOf("create", "fcm")) register(exchange) else NOT_FOUND
            else -> Reply(405, mapOf("detail" to "method not allowed"))
        }
    }

    private fun paginate(list: List<Ad>, page: Int, listUrl: String, base: String): Reply {
        val pages = maxOf(1, (list.size + PAGE_SIZE - 1) / PAGE_SIZE)
        if (page < 1 || page > pages) return Reply(404, mapOf("detail" to "invalid page"))
        val next = if (page < pages) "$listUrl?page=${page + 1}" else null
        val results = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { adJson(it, base) }
        return Reply(200, mapOf("count" to list.size, "next" to next, "results" to results))
    }

    private fun media(base: String, name: String?) = name?.let { "$base/media/$it" }

    private fun categoryJson(category: Category, base: String) =
        mapOf("id" to category.id, "title" to category.title, "image" to media(base, category.image))

    private fun adJson(ad: Ad, base: String) = mapOf(
        "id" to ad.id, "text" to ad.text, "price" to ad.price, "currency" to ad.currency,
        "category" to data.categories.firstOrNull { it.id == ad.category }?.let { categoryJson(it, base) },
        "image" to media(base, ad.image), "galleries" to ad.galleries.map { mapOf("image" to media(base, it)) },
        "phone_1" to ad.phone_1, "phone_2" to ad.phone_2, "phone_whats_app" to ad.phone_whats_app,
        "is_top" to ad.is_top, "is_active" to ad.is_active, "create_at" to ad.create_at
    )

    private fun createAd(exchange: HttpExchange, base: String): Reply {
        val length = exchange.requestHeaders.getFirst("Content-Length")?.toLong() ?: -1
        val items: List<FileItem> = FileUpload(DiskFileItemFactory()).parseRequest(object : UploadContext {
            override fun getCharacterEncoding() = "UTF-8"
            override fun getContentType(): String? = exchange.requestHeaders.getFirst("Content-Type")
            @Deprecated("use contentLength") override fun getContentLength() = length.toInt()
            override fun contentLength() = length
            override fun getInputStream() = exchange.requestBody
        })
        fun field(name: String) = items.firstOrNull { it.isFormField && it.fieldName == name }?.getString("UTF-8")?.takeIf { it.isNotBlank() }
        val error = when {
            field("text") == null -> "text is required"
            field("phone_1") == null -> "phone_1 is required"
            data.categories.none { it.id.toString() == field("category") } -> "category does not exist"
            field("price")?.toDoubleOrNull() == null -> "price must be a number"
            else -> null
        }
        if (error != null) return Reply(400, mapOf("error" to error))
        fun save(item: FileItem): String {
            val name = "upload_${System.nanoTime()}_${File(item.name).name}"
            item.write(File(uploads, name))
            return name
        }
        val pictures = items.filter { !it.isFormField && it.size > 0 }
        val ad = synchronized(data) {
            val ad = Ad(
                (data.ads.maxOfOrNull { it.id } ?: 0) + 1, field("text")!!, field("price")!!.toDouble().toInt(),
                field("currency") ?: "som", field("category")!!.toInt(),
                pictures.firstOrNull { it.fieldName == "image" }?.let { save(it) },
                pictures.filter { it.fieldName == "galleries" }.map { save(it) },
                field("phone_1")!!, field("phone_2"), field("phone_whats_app"), false, false,
                LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            )
            data.ads.add(ad)
            ad
        }
        println("stored ad ${ad.id} (inactive until a moderator turns it on): ${gson.toJson(ad)}")
        return Reply(201, adJson(ad, base))
    }

    private fun register(exchange: HttpExchange): Reply {
        val device = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
        val id = device.get("registration_id").asString
        synchronized(registrations) { registrations[id] = device }
        println("stored device registration: $device")
        return Reply(200, device)
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val dataFile = File(args.getOrNull(1) ?: "stubs/apiserver/data.json")
    val server = ApiServer(dataFile, port).start()
    println("API stand-in serving ${dataFile.path} at ${server.url}")
}
