/*
 * Looks up cover URLs by kind and id, first in an in-memory map, then in private shared
 * preferences, and only then through Xtream.cover. find fills both layers after a fetch, prefetch
 * copies saved entries into memory without network access, and clear empties both layers.
 */
package com.lorvilio.turbo

import android.content.Context
import kotlinx.coroutines.sync.Semaphore
import java.util.HashMap
import java.util.concurrent.CancellationException

// Capas sob demanda.
// Cache em memoria + prefs; semaforo limita buscas simultaneas.
object Covers {
    private val mem = HashMap<String, String>()
    /**
     * At most three fetches run at once; release sits in finally so a failing fetch still frees
     * its permit.
     */
    private val gate = Semaphore(3)
    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences("capas", Context.MODE_PRIVATE)

    fun cached(ctx: Context, kind: String, id: String): String? {
        // Keys join kind and id with a colon, so kind series and id 42 give series:42.
        val k = "$kind:$id"
        mem[k]?.let { return it }
        val v = prefs(ctx).getString(k, null) ?: return null
        mem[k] = v; return v
    }

    suspend fun find(ctx: Context, kind: String, id: String, skip: String): String {
        cached(ctx, kind, id)?.let { return it }
        val k = "$kind:$id"
        val url = try { gate.acquire(); try {
            Xtream.cover(kind, id, skip) } finally { gate.release() }
        } catch (e: CancellationException) { throw e } catch (e: Exception) { return "" }
        // A blank result is kept in memory only, so it is not fetched again in this process but is
        // after a restart.
        mem[k] = url
        if (url.isNotBlank()) prefs(ctx).edit().putString(k, url).apply()
        return url
    }

    /** Aquece o cache em memória com as capas salvas desses itens, sem rede. */
    fun prefetch(ctx: Context, items: List<Item>) {
        val saved = prefs(ctx).all
        for (item in items) {
            val k = "${item.kind}:${item.id}"
            (saved[k] as? String)?.let { mem[k] = it }
        }
    }

    fun clear(ctx: Context) { mem.clear(); prefs(ctx).edit().clear().apply() }
}
