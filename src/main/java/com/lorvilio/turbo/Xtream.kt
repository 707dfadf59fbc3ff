package com.lorvilio.turbo

import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object Xtream {

    val gson = Gson()

    // As chamadas de rede rodam em Dispatchers.IO.

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * Normaliza a URL de capa: absolutiza caminhos relativos ("//host/x",
     * "/img/x.jpg", "host.com/x.jpg"); vazio ou "null" vira "".
     */
    fun image(raw: String): String {
        var u = raw.trim()
        if (u.isEmpty() || u.equals("null", ignoreCase = true)) return ""
        u = when {
            u.startsWith("//") -> "https:$u"
            u.startsWith("/") -> "${Session.base}$u"
            u.startsWith("http://") || u.startsWith("https://") -> u
            // "host.com/caminho" → tenta esquema http; qualquer outra coisa
            // é tratada como caminho relativo ao servidor.
            u.substringBefore('/').let { h -> !u.contains('/') || !h.contains('.') } -> "${Session.base}/$u"
            else -> "http://$u"
        }
        return u.replace(" ", "%20")
    }

    /** Lê o campo como texto; null ou ausente vira "". */
    private fun str(o: JSONObject, k: String): String =
        if (o.isNull(k)) "" else o.optString(k)

    /** Mesma lógica do campo acima, para o caminho streaming. */
    private fun str(r: JsonReader): String = when (r.peek()) {
        JsonToken.NULL -> { r.nextNull(); "" }
        JsonToken.STRING, JsonToken.NUMBER -> r.nextString()
        JsonToken.BOOLEAN -> r.nextBoolean().toString()
        else -> { r.skipValue(); "" }
    }

    private fun api(action: String?, extra: String = ""): String {
        val act = action?.let { "&action=$it" } ?: ""
        return "${Session.base}/player_api.php" +
            "?username=${enc(Session.user)}&password=${enc(Session.pass)}" +
            act + extra
    }

    // Abre conexão seguindo redirects MANUALMENTE (até 6) até uma resposta que
    // não seja 3xx, mandando o User-Agent do app em cada salto.
    private fun open(url: String, connectMs: Int = 15000, readMs: Int = 180000): HttpURLConnection {
        var target = url
        repeat(6) {
            val conn = URL(target).openConnection() as HttpURLConnection
            conn.connectTimeout = connectMs
            conn.readTimeout = readMs
            // Redirects are handled by this loop, so at most six requests are made per call and
            // none is followed by HttpURLConnection itself.
            conn.instanceFollowRedirects = false
            conn.setRequestProperty("User-Agent", "P2Turbo/3.1")
            val code = conn.responseCode
            // The returned connection belongs to the caller, who must disconnect it; get and items
            // do that in finally.
            if (code !in 300..399) return conn
            val loc = conn.getHeaderField("Location")
            // The 3xx response is disconnected before the next hop so no connection is left open
            // per redirect.
            conn.disconnect()
            // A 3xx without a Location header fails with its own status code instead of looping.
            if (loc.isNullOrBlank()) throw IOException("HTTP $code")
            // Location may be relative; resolving against the current target turns "/x" into a
            // full URL on the same host.
            target = URL(URL(target), loc).toString()
        }
        throw IOException("redirecionamentos demais")
    }

    private suspend fun get(url: String, connectMs: Int = 15000, readMs: Int = 180000): String = withContext(Dispatchers.IO) {
        val conn = open(url, connectMs, readMs)
        try {
            val code = conn.responseCode
            // Only 2xx bodies are read; any other final code becomes an IOException carrying that
            // code.
            if (code !in 200..299) throw IOException("HTTP $code")
            conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    /** GET simples com timeouts curtos. */
    suspend fun fetch(url: String): String = get(url, connectMs = 5000, readMs = 8000)

    // Confere login/senha de um servidor não salvo, sem mexer na sessão ativa.
    suspend fun check(server: String, user: String, pass: String): Boolean {
        val base = Remote.clean(server)
        // Credentials are trimmed here, while api() sends Session.user and Session.pass as stored.
        val url = "$base/player_api.php?username=${enc(user.trim())}&password=${enc(pass.trim())}"
        val body = get(url,connectMs=10000,readMs=20000)
        // Only auth "1" counts; missing user_info gives false, but a body that is not a JSON
        // object throws.
        return JSONObject(body).optJSONObject("user_info")?.let { str(it,"auth")=="1" } ?: false
    }

    suspend fun login(): Boolean {
        val body = get(api(null))
        // Unlike account(), a missing user_info returns false instead of throwing.
        val info = JSONObject(body).optJSONObject("user_info") ?: return false
        return str(info,"auth") == "1"
    }

    // Validade da conta: lê user_info.exp_date, max_connections e active_cons.
    suspend fun account(): Account {
        val body = get(api(null))
        val info = JSONObject(body).optJSONObject("user_info")
            ?: throw IOException("sem user_info")
        // Blank counts default to one allowed connection and zero active.
        return Account(
            expires = str(info,"exp_date").toLongOrNull(), // null se ausente ou inválido
            maxCons = str(info,"max_connections").ifBlank { "1" },
            activeCons = str(info,"active_cons").ifBlank { "0" },
        )
    }

    suspend fun categories(kind: String): List<Category> {
        val body = get(api("get_${kind}_categories"))
        val arr = JSONArray(body)
        val out = ArrayList<Category>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            out.add(Category(str(o,"category_id"), str(o,"category_name")))
        }
        return out
    }

    suspend fun items(kind: String, categoryId: String?): List<Item> = withContext(Dispatchers.IO) {
        val action = when (kind) {
            "live" -> "get_live_streams"
            "vod"  -> "get_vod_streams"
            else   -> "get_series"
        }
        // With a null categoryId no category_id parameter is sent.
        val extra = categoryId?.let { "&category_id=${enc(it)}" } ?: ""
        val conn = open(api(action, extra))
        try {
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("HTTP $code")
            // Parser em streaming: não carrega a resposta inteira na memória.
            JsonReader(conn.inputStream.reader(Charsets.UTF_8)).use { r ->
                parseItems(r, kind)
            }
        } finally {
            conn.disconnect()
        }
    }

    private fun parseItems(r: JsonReader, kind: String): ArrayList<Item> {
        // Lenient mode lets the reader accept input that strict JSON parsing would reject.
        r.isLenient = true
        val out = ArrayList<Item>()
        // A body that is not an array, such as an error object, yields an empty list rather than
        // an exception.
        if (r.peek() != JsonToken.BEGIN_ARRAY) {
            r.skipValue()
            return out
        }
        r.beginArray()
        var n = 0 // posição do objeto no array, usada como número do item
        while (r.hasNext()) {
            // Non-object elements are skipped and do not advance n.
            if (r.peek() != JsonToken.BEGIN_OBJECT) { r.skipValue(); continue }
            // Extrai só os campos usados; o resto é descartado.
            var id = ""; var name = ""; var cover = ""; var ext = ""; var catId = ""; var adult = false; var added = 0L
            r.beginObject()
            while (r.hasNext()) {
                when (r.nextName()) {
                    "stream_id", "series_id" -> id = str(r)
                    "name" -> name = str(r)
                    "stream_icon", "cover" -> str(r).let { if (it.isNotBlank()) cover = image(it) }
                    "container_extension" -> ext = str(r)
                    "category_id" -> catId = str(r)
                    "is_adult" -> adult = str(r) == "1"
                    // Fica com o maior valor entre "added" e "last_modified";
                    // sem nenhum dos dois, fica 0.
                    "last_modified", "added" -> {
                        // Non-numeric values count as 0, so they never replace a real timestamp.
                        val v = str(r).toLongOrNull() ?: 0L
                        if (v > added) added = v
                    }
                    else -> r.skipValue()
                }
            }
            r.endObject()
            // n counts every object, including ones dropped below for an empty id, so numbers can
            // have gaps: if the second object has no id, the kept items are "01" and "03".
            n++
            if (id.isNotEmpty())
                // padStart only affects 1 to 9; "10" and "100" are unchanged.
                out.add(Item(id, name, cover, ext.ifBlank { "mp4" }, n.toString().padStart(2, '0'), catId, adult, added, kind))
        }
        r.endArray()
        return out
    }

    // EPG curto: próximos programas do canal, com horário de início/fim (epoch).
    // O campo title vem em base64 e é decodificado aqui.
    suspend fun shortEpg(streamId: String): List<Program> {
        val body = get(api("get_short_epg", "&stream_id=${enc(streamId)}&limit=4"))
        val arr = JSONObject(body).optJSONArray("epg_listings") ?: return emptyList()
        val out = ArrayList<Program>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Entries without numeric start and stop timestamps are dropped.
            val start = str(o,"start_timestamp").toLongOrNull() ?: continue
            val stop = str(o,"stop_timestamp").toLongOrNull() ?: continue
            var title = str(o,"title")
            // If decoding fails the raw title is kept, and an empty result drops the entry.
            try { title = String(Base64.decode(title, Base64.DEFAULT), Charsets.UTF_8).trim() }
            catch (_: Exception) { /* mantém o texto original */ }
            if (title.isNotEmpty()) out.add(Program(title, start, stop))
        }
        // sortedBy is stable, so programs with the same start keep their server order.
        return out.sortedBy { it.start }
    }

    // Grade completa do canal (simple data table), com descrição.
    // Título e descrição vêm em base64.
    suspend fun fullEpg(streamId: String): List<Program> {
        val body = get(api("get_simple_data_table", "&stream_id=${enc(streamId)}"))
        val arr = JSONObject(body).optJSONArray("epg_listings") ?: return emptyList()
        val out = ArrayList<Program>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val start = str(o,"start_timestamp").toLongOrNull() ?: continue
            val stop = str(o,"stop_timestamp").toLongOrNull() ?: continue
            val t = decode(str(o,"title"))
            if (t.isNotEmpty()) out.add(Program(t, start, stop, decode(str(o,"description"))))
        }
        return out.sortedBy { it.start }
    }

    // Decodifica o base64 do texto de EPG; se a decodificação falhar, devolve o texto original.
    private fun decode(s: String): String = try {
        String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8).trim()
    } catch (_: Exception) { s }

    // Busca o pôster de VOD ou série via get_vod_info / get_series_info.
    // Devolve "" se o painel não tem.
    suspend fun cover(kind: String, id: String, skip: String = ""): String {
        val url = if (kind == "series")
            api("get_series_info", "&series_id=${enc(id)}")
        else
            api("get_vod_info", "&vod_id=${enc(id)}")
        val body = get(url,connectMs=15000,readMs=30000)
        val info = JSONObject(body).optJSONObject("info") ?: return ""
        // Não reaproveitar a capa já mostrada: só é "melhor" se for DIFERENTE.
        for (k in listOf("movie_image", "cover_big", "cover")) {
            val v = image(str(info,k))
            if (v.isNotBlank() && v != skip) return v
        }
        // Fundo horizontal ("backdrop_path") — pode vir como array ou string.
        val bd = info.opt("backdrop_path")
        val first = when (bd) {
            is JSONArray -> if (bd.length() > 0) bd.optString(0) else ""
            is String    -> bd
            else         -> ""
        }
        // image("") stays "", so a missing backdrop returns "" as well.
        return image(first).let { if (it == skip) "" else it }
    }

    // Ficha do filme: sinopse, fundo (primeiro backdrop), ano, gênero, duração,
    // nota, elenco e diretor.
    suspend fun vodInfo(vodId: String): Info {
        val body = get(api("get_vod_info", "&vod_id=${enc(vodId)}"))
        val info = JSONObject(body).optJSONObject("info") ?: return Info("", "")
        val bd = info.opt("backdrop_path")
        val first = when (bd) {
            is JSONArray -> if (bd.length() > 0) bd.optString(0) else ""
            is String    -> bd
            else         -> ""
        }
        val rd = str(info,"releasedate").ifBlank { str(info,"release_date") }
        val date = rd.ifBlank { str(info,"year") }
        // Only a four-digit prefix is kept: "2019-05-03" gives "2019", "May 2019" gives "".
        val year = date.take(4).let { if (it.length == 4 && it.all(Char::isDigit)) it else "" }
        // "h:min:seg"; sem as três partes, usa duration_secs.
        val parts = str(info,"duration").split(":").mapNotNull { it.trim().toIntOrNull() }
        val secs = when { // terceira casa = segundos
            // For example "1:42:30" is 3600 + 2520 + 30 = 6150 s, shown as "1h 42min".
            parts.size == 3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
            else -> str(info,"duration_secs").toIntOrNull() ?: 0
        }
        val dur = when {
            secs >= 3600 -> "${secs / 3600}h ${(secs % 3600) / 60}min"
            // Durations under 60 s produce an empty string.
            secs >= 60   -> "${secs / 60}min"
            else         -> ""
        }
        // A rating of "0", a negative value or non-numeric text becomes "".
        val rating = str(info,"rating").trim().let { if ((it.toDoubleOrNull() ?: 0.0) > 0) it else "" }
        return Info(str(info,"plot").ifBlank { str(info,"description") }.trim(), first, year,
            str(info,"genre").trim(), dur, rating,
            str(info,"cast").ifBlank { str(info,"actors") }.trim(), str(info,"director").trim())
    }

    // Conteúdo de uma série: metadados para a ficha + episódios de todas as temporadas.
    suspend fun series(seriesId: String): SeriesData {
        val body = get(api("get_series_info", "&series_id=${enc(seriesId)}"))
        val root = JSONObject(body)

        val list = ArrayList<Episode>()
        when (val ep = root.opt("episodes")) {
            is JSONObject -> ep.keys().forEach { key ->
                // cada chave é uma temporada; chaves sem array são puladas
                val arr = ep.optJSONArray(key ?: return@forEach) ?: return@forEach
                // The season key is only the fallback when an episode has no "season" field.
                seriesAddAll(list, arr, key)
            }
            is JSONArray -> for (k in 0 until ep.length()) {
                val arr = ep.optJSONArray(k) ?: continue
                // In the array form the season is the 1-based position, so index 0 becomes season
                // "1".
                seriesAddAll(list, arr, (k + 1).toString())
            }
            else -> Unit
        }
        val infoJson = root.optJSONObject("info")
        val info = if (infoJson == null) Info("", "") else Info(
            plot = str(infoJson,"plot").trim(),
            backdrop = infoJson.opt("backdrop_path").let { bd -> when (bd) {
                is JSONArray -> if (bd.length() > 0) bd.optString(0) else ""
                is String -> bd
                else -> ""
            } },
            year = (str(infoJson,"releaseDate").ifBlank { str(infoJson,"releasedate") }
                .ifBlank { str(infoJson,"year") }).take(4)
                .let { if (it.length == 4 && it.all(Char::isDigit)) it else "" },
            genre = str(infoJson,"genre").trim(),
            rating = str(infoJson,"rating").trim().let { if ((it.toDoubleOrNull() ?: 0.0) > 0) it else "" },
            cast = str(infoJson,"cast").trim(),
            director = str(infoJson,"director").trim(),
        )
        return SeriesData(info, list)
    }

    // Ordem preservada; episódio sem título vira "Episódio N", com N vindo de
    // episode_num ou da posição na lista.
    private fun seriesAddAll(list: ArrayList<Episode>, arr: JSONArray, seasonKey: String) {
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // The position fallback counts non-object entries too, since i advances for every
            // element.
            val num = str(o,"episode_num").ifBlank { (i + 1).toString() }
            list.add(Episode(
                id = str(o,"id"),
                title = str(o,"title").ifBlank { "Episódio $num" },
                ext = str(o,"container_extension").ifBlank { "mp4" },
                season = str(o,"season").ifBlank { seasonKey },
            ))
        }
    }

    private fun path(type: String, id: String, ext: String) =
        "${Session.base}/$type/${enc(Session.user)}/${enc(Session.pass)}/$id.$ext"

    fun liveUrl(id: String, format: String) =
        path("live", id, if (format == "m3u8") "m3u8" else "ts")

    fun movieUrl(id: String, ext: String) = path("movie", id, ext)

    fun episodeUrl(id: String, ext: String) = path("series", id, ext)
}
