package com.lorvilio.turbo

import android.content.Context
import java.util.concurrent.CancellationException
import org.json.JSONObject

/**
 * Удалённый конфиг: список зеркал и сведения об обновлении.
 *
 * Если эндпоинт недоступен — берётся кэш с прошлого успешного запуска,
 * а если и кэша нет — запасной конфиг [fallback].
 */
object Remote {

    fun clean(url: String): String {
        val u = url.trim()
        return if (u.isEmpty() || u.startsWith("http://") || u.startsWith("https://")) u else "http://$u"
    }

    private fun fallback(): RemoteConfig = RemoteConfig(listOf(clean(Config.SERVER_URL)), null, false)

    /** Разобрать ответ бэкенда [json] (тело /api/app) в [RemoteConfig]:
     * список зеркал и блок версии. [fresh] = true — получено только что. */
    private fun parse(json: String, fresh: Boolean): RemoteConfig {
        val o = JSONObject(json)
        val servers = ArrayList<String>()
        o.optJSONArray("servers")?.let { a ->
            for (i in 0 until a.length()) {
                val s = a.optJSONObject(i)?.optString("url").orEmpty().let(::clean)
                if (s.isNotEmpty() && s !in servers) servers += s
            }
        }
        val app = o.optJSONObject("version")?.takeIf { it.optInt("code") > 0 }?.let { v ->
            AppVersion(
                code = v.optInt("code"),
                name = v.optString("name"),
                apk = v.optString("apk"),
                notes = v.optString("notes"),
                mandatory = v.optBoolean("mandatory"),
            )
        }
        return RemoteConfig(servers, app, fresh)
    }

    /**
     * Получить конфиг. Порядок:
     *
     * 1) net    — забрать свежий [RemoteConfig] и записать его тело в
     *    SharedPreferences `remote`/ключ `json`.
     * 2) stored — при ошибке попробовать кэш с прошлого запуска.
     * 3) zero   — при отсутствии или порче кэша вернуть [fallback].
     */
    suspend fun load(ctx: Context): RemoteConfig {
        val base = clean(Config.PANEL_URL)
        if (base.isEmpty()) return fallback()   // 3
        val prefs = ctx.getSharedPreferences("remote", Context.MODE_PRIVATE)
        try {
            val body = Xtream.fetch(base + "/api/app")
            val config = parse(body, fresh = true)   // 1
            prefs.edit().putString("json", body).apply()
            return config
        } catch (e: CancellationException) {
            throw e  // не проглатываем структурную отмену
        } catch (e: Exception) {
        }
        // 2: сохранённый JSON с прошлого успешного запуска.
        val stored = prefs.getString("json", null) ?: return fallback()
        return try {
            parse(stored, fresh = false)
        } catch (e: Exception) {
            fallback()
        }
    }
}
