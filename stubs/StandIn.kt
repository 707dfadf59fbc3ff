/*
 * StandIn: a small local stand-in for the two servers the app talks to — the app's backend
 * (`/api/app`: mirror list and update info) and an Xtream-style IPTV panel (`/player_api.php`,
 * `/live|movie|series/{user}/{pass}/{id}.{ext}` streams, `/img/...` covers, `.apk` downloads).
 * Nothing is canned: every answer is computed from the data file `stubs/panel.json` and the
 * request. Streams are generated WAV audio (8 kHz mono 8-bit PCM, a quiet tone), images are
 * generated PNGs, the APK is a generated zip. Used by the tests and by the README's start.
 *
 * The app uses fixed host names (http://server.example, http://panel.example:8090, ...);
 * [StandIn.proxy] points the JVM's HTTP proxy here so any host reaches this server, which
 * answers whatever the Host. Image URLs are made absolute with the Host the request came to.
 */
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

class StandIn(file: File = File("stubs/panel.json")) {
    val data: JsonObject = JsonParser.parseString(file.readText(Charsets.UTF_8)).asJsonObject
    var port = 0; private set
    val self get() = "http://127.0.0.1:$port"
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    fun start(port: Int = 0): StandIn {
        pool = Executors.newCachedThreadPool { r -> Thread(r, "standin").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { ex -> handle(ex) }; executor = pool; start()
        }
        this.port = server!!.address.port
        return this
    }

    fun stop() {
        server?.stop(0); server = null
        pool?.shutdownNow(); pool = null
    }

    fun proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    private class Reply(val code: Int, val type: String, val body: ByteArray)

    private fun json(e: JsonElement) =
        Reply(200, "application/json; charset=utf-8", gson.toJson(e).toByteArray(Charsets.UTF_8))
    private fun text(code: Int, s: String) = Reply(code, "text/plain; charset=utf-8", s.toByteArray())

    private fun handle(ex: HttpExchange) {
        val r = try { route(ex) } catch (e: Exception) { text(500, "erro: $e") }
        try {
            ex.responseHeaders.set("Content-Type", r.type)
            ex.sendResponseHeaders(r.code, if (r.body.isEmpty()) -1 else r.body.size.toLong())
            if (r.body.isNotEmpty()) ex.responseBody.use { it.write(r.body) }
        } finally { ex.close() }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path ?: "/"
        val host = ex.requestHeaders.getFirst("Host")?.takeIf { it.isNotBlank() } ?: "127.0.0.1:$port"
        val stream = Regex("^/(live|movie|series)/([^/]+)/([^/]+)/([^/.]+)\\.(\\w+)$").find(ex.requestURI.rawPath ?: "")
        return when {
            ex.requestMethod != "GET" -> text(405, "só GET")
            path == "/api/app" -> backend()
            path == "/player_api.php" -> panel(query(ex.requestURI.rawQuery), "http://$host")
            stream != null -> stream(stream.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") })
            // Any /img/ path ending in .png or .jpg gets a generated PNG whether or not the data
            // names it, unlike a real image server, which serves stored files and answers 404 for
            // unknown ones.
            path.startsWith("/img/") && (path.endsWith(".png") || path.endsWith(".jpg")) -> Reply(200, "image/png", png(path))
            path.endsWith(".apk") -> Reply(200, "application/vnd.android.package-archive", apk(path))
            else -> text(404, "não encontrado: $path")
        }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { p -> p.substringBefore('=').let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(p.substringAfter('=', ""), "UTF-8") }

    private fun s(o: JsonObject, k: String): String = o.get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun obj(vararg kv: Pair<String, Any?>) = gson.toJsonTree(linkedMapOf(*kv)).asJsonObject
    private fun list(k: String): List<JsonObject> = data.getAsJsonArray(k)?.map { it.asJsonObject } ?: emptyList()
    private fun user(name: String?, pass: String?) = list("users").firstOrNull { s(it, "username") == name && s(it, "password") == pass }

    // ---- backend /api/app ----
    private fun backend(): Reply {
        val b = data.getAsJsonObject("backend") ?: JsonObject()
        if (b.get("fail")?.asBoolean == true) return text(500, "falha simulada")
        return json(JsonObject().apply {
            add("servers", JsonArray().apply {
                b.getAsJsonArray("servers")?.forEach { e -> add(obj("url" to e.asString.let { if (it == "self") self else it })) }
            })
            b.getAsJsonObject("version")?.deepCopy()?.let { v ->
                if (s(v, "apk").startsWith("/")) v.addProperty("apk", self + s(v, "apk"))
                add("version", v)
            }
        })
    }

    // ---- Xtream panel /player_api.php ----
    private fun panel(q: Map<String, String>, base: String): Reply {
        val user = user(q["username"], q["password"])
        val action = q["action"]
        if (user == null) return json(obj("user_info" to obj("auth" to 0)))
        fun abs(v: String) = if (v.startsWith("/")) base + v else v
        fun pick(o: JsonObject, keys: List<String>, extra: JsonObject.() -> Unit = {}) = JsonObject().apply {
            for (k in keys) add(k, o.get(k)?.let { if (k in IMAGE_KEYS && it.isJsonPrimitive) gson.toJsonTree(abs(it.asString)) else it } ?: JsonNull.INSTANCE)
            extra()
        }
        fun filtered(k: String, keys: List<String>, extra: JsonObject.() -> Unit = {}) = JsonArray().apply {
            list(k).filter { q["category_id"].isNullOrEmpty() || s(it, "category_id") == q["category_id"] }
                .forEach { add(pick(it, keys, extra)) }
        }
        return when (action) {
            null, "" -> base.removePrefix("http://").let { hp ->
                json(obj("user_info" to obj("username" to user.get("username"), "auth" to 1, "status" to "Active",
                        "exp_date" to user.get("exp_date"), "max_connections" to user.get("max_connections"), "active_cons" to user.get("active_cons")),
                    "server_info" to obj("url" to hp.substringBefore(':'), "port" to hp.substringAfter(':', "80"),
                        "server_protocol" to "http", "timestamp_now" to System.currentTimeMillis() / 1000)))
            }
            "get_live_categories", "get_vod_categories", "get_series_categories" -> json(JsonArray().apply {
                val kind = action.removePrefix("get_").removeSuffix("_categories")
                data.getAsJsonObject("categories")?.getAsJsonArray(kind)?.forEach { c ->
                    add(pick(c.asJsonObject, listOf("category_id", "category_name")) { addProperty("parent_id", 0) })
                }
            })
            "get_live_streams" -> json(filtered("live", listOf("num", "name", "stream_id", "stream_icon", "epg_channel_id", "added", "is_adult", "category_id")) { addProperty("stream_type", "live") })
            "get_vod_streams" -> json(filtered("vod", listOf("stream_id", "name", "stream_icon", "added", "is_adult", "category_id", "container_extension", "rating")) { addProperty("stream_type", "movie") })
            "get_series" -> json(filtered("series", listOf("series_id", "name", "cover", "plot", "last_modified", "category_id")))
            "get_short_epg" -> json(epg(q["stream_id"], q["limit"]?.toIntOrNull() ?: 4, null))
            "get_simple_data_table" -> json(epg(q["stream_id"], null, 3 * 3600L to 12 * 3600L))
            "get_vod_info" -> {
                val m = list("vod").firstOrNull { s(it, "stream_id") == q["vod_id"] }
                    ?: return json(obj("info" to JsonArray(), "movie_data" to JsonArray()))
                val secs = s(m, "duration_secs").toIntOrNull() ?: 0
                json(obj("info" to pick(m, listOf("plot", "releasedate", "genre", "duration_secs", "rating", "cast", "director")) {
                    add("backdrop_path", gson.toJsonTree(listOf(abs(s(m, "backdrop")))))
                    addProperty("movie_image", abs(s(m, "stream_icon")))
                    addProperty("duration", "%d:%02d:%02d".format(secs / 3600, secs / 60 % 60, secs % 60))
                }, "movie_data" to pick(m, listOf("stream_id", "name", "container_extension"))))
            }
            "get_series_info" -> {
                val se = list("series").firstOrNull { s(it, "series_id") == q["series_id"] }
                    ?: return json(obj("info" to JsonArray(), "episodes" to JsonArray()))
                val seasons = se.getAsJsonObject("episodes")?.entrySet()?.associate { (season, eps) ->
                    season to eps.asJsonArray.mapIndexed { i, e ->
                        val ep = e.asJsonObject
                        // episode_num is the position in the season's list rather than a stored
                        // number, as a real panel sends.
                        obj("id" to ep.get("id"), "episode_num" to i + 1, "title" to ep.get("title"),
                            "container_extension" to s(ep, "container_extension").ifEmpty { "mp4" },
                            "season" to (season.toIntOrNull() ?: 0), "info" to obj("duration_secs" to ep.get("duration_secs")))
                    }
                } ?: emptyMap()
                json(obj("info" to pick(se, listOf("name", "cover", "plot", "cast", "director", "genre", "releaseDate", "rating")) {
                    add("backdrop_path", gson.toJsonTree(listOf(abs(s(se, "backdrop")))))
                }, "episodes" to seasons))
            }
            else -> json(JsonArray())
        }
    }

    /** Programmes of a channel: [limit] slots from the one on air, or the window (before, after) around now. */
    private fun epg(streamId: String?, limit: Int?, window: Pair<Long, Long>?): JsonObject {
        val out = ArrayList<JsonObject>()
        val ch = list("live").firstOrNull { s(it, "stream_id") == streamId }
        val progs = ch?.getAsJsonArray("epg")?.map { it.asJsonObject } ?: emptyList()
        if (ch != null && progs.isNotEmpty()) {
            val slot = (data.get("epgSlotMinutes")?.asLong ?: 30L).coerceAtLeast(1) * 60
            val now = System.currentTimeMillis() / 1000
            val first = if (window == null) now - now % slot else (now - window.first).let { it - it % slot }
            val end = if (window == null) first + slot * (limit ?: 4).coerceIn(0, 1000) else now + window.second
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val b64 = { t: String -> Base64.getEncoder().encodeToString(t.toByteArray(Charsets.UTF_8)) }
            // The programmes are made up: the channel's epg list is cycled over clock-aligned
            // slots (30 min unless epgSlotMinutes is set), unlike a real panel, which returns its
            // stored guide.
            for (t in first until end step slot) {
                val n = t / slot
                val p = progs[(n % progs.size).toInt()]
                out.add(obj("id" to "$streamId$n", "epg_id" to streamId, "title" to b64(s(p, "title")), "description" to b64(s(p, "description")),
                    "start" to fmt.format(Date(t * 1000)), "end" to fmt.format(Date((t + slot) * 1000)),
                    "start_timestamp" to t.toString(), "stop_timestamp" to (t + slot).toString(), "channel_id" to s(ch, "epg_channel_id")))
            }
        }
        return obj("epg_listings" to out)
    }

    // ---- streams, images, apk ----
    private fun stream(g: List<String>): Reply {
        // The extension captured by the route is dropped, so every stream is the same WAV whatever
        // container is asked for, while a real panel serves the stream in that container.
        val (type, user, pass, id) = g
        if (user(user, pass) == null) return text(401, "credenciais inválidas")
        val item = when (type) {
            "live" -> list("live").firstOrNull { s(it, "stream_id") == id }?.let { data.get("liveSeconds")?.asInt ?: 3 }
            "movie" -> list("vod").firstOrNull { s(it, "stream_id") == id }?.let { s(it, "duration_secs").toIntOrNull() ?: 3 }
            else -> list("series").flatMap { se -> se.getAsJsonObject("episodes")?.entrySet()?.flatMap { it.value.asJsonArray.map { e -> e.asJsonObject } } ?: emptyList() }
                .firstOrNull { s(it, "id") == id }?.let { s(it, "duration_secs").toIntOrNull() ?: 3 }
        } ?: return text(404, "item desconhecido: $type $id")
        return Reply(200, "audio/wav", wav(item))
    }

    private fun wav(seconds: Int): ByteArray {
        val rate = 8000; val n = rate * seconds.coerceAtLeast(1)
        val out = ByteArrayOutputStream(44 + n)
        fun le(v: Int, bytes: Int) = repeat(bytes) { out.write((v shr (8 * it)) and 0xff) }
        out.write("RIFF".toByteArray()); le(36 + n, 4); out.write("WAVEfmt ".toByteArray())
        le(16, 4); le(1, 2); le(1, 2); le(rate, 4); le(rate, 4); le(1, 2); le(8, 2) // PCM, mono, 8 kHz, 1 byte/frame, 8 bits
        out.write("data".toByteArray()); le(n, 4)
        for (i in 0 until n) out.write(128 + (20 * sin(2 * PI * 440 * i / rate)).roundToInt())
        return out.toByteArray()
    }

    private fun png(path: String): ByteArray {
        val img = BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB)
        val h = path.hashCode()
        val rgb = ((64 + (h and 0x7f)) shl 16) or ((64 + (h shr 8 and 0x7f)) shl 8) or (64 + (h shr 16 and 0x7f))
        for (x in 0 until 32) for (y in 0 until 48) img.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun apk(path: String): ByteArray = ByteArrayOutputStream().also { bytes ->
        val v = data.getAsJsonObject("backend")?.getAsJsonObject("version") ?: JsonObject()
        ZipOutputStream(bytes).use { z ->
            z.putNextEntry(ZipEntry("version.txt"))
            z.write("arquivo ${path.substringAfterLast('/')}; versão ${s(v, "name")} (código ${s(v, "code")})\n".toByteArray())
        }
    }.toByteArray()

    private companion object { val IMAGE_KEYS = setOf("stream_icon", "cover") }
}

fun main(args: Array<String>) {
    val s = StandIn().start(args.firstOrNull()?.toIntOrNull() ?: 8090)
    println("StandIn em ${s.self} (backend /api/app e painel /player_api.php)")
    Thread.currentThread().join()
}
