package com.lorvilio.turbo

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * EPG com cache (15 min) e buscas limitadas em paralelo (4).
 */
object Epg {
    /**
     * Fifteen minutes in milliseconds (900000); entries older than this are refetched.
     */
    private const val FRESH_MS = 15 * 60_000L
    private val cache = HashMap<String, Pair<Long, List<Program>>>()
    private val fullCache = HashMap<String, Pair<Long, List<Program>>>()
    private val gate = Semaphore(4)

    fun clear() { cache.clear(); fullCache.clear(); lookups = 0; found = false }

    /** Guia completa; se vier vazia, usa a guia curta. */
    suspend fun full(streamId: String): List<Program> {
        fullCache[streamId]?.let { if (System.currentTimeMillis() - it.first < FRESH_MS) return it.second }
        // Cancellation is rethrown so the coroutine still stops; any other failure counts as an
        // empty guide.
        val list = try { Xtream.fullEpg(streamId) } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyList() }
        if (list.isNotEmpty()) { fullCache[streamId] = System.currentTimeMillis() to list; return list }
        // The short-guide result is cached even when empty, so a channel without a guide is not
        // refetched until it expires.
        return get(streamId).also { fullCache[streamId] = System.currentTimeMillis() to it }
    }

    private var lookups = 0
    private var found = false
    private const val RESERVE = 8

    /** Verdadeiro enquanto houve menos de RESERVE buscas curtas, ou depois que alguma trouxe dados. */
    fun reserveSpace(): Boolean = found || lookups < RESERVE

    fun cached(streamId: String): List<Program>? {
        val e = cache[streamId] ?: return null
        return if (System.currentTimeMillis() - e.first < FRESH_MS) e.second else null
    }

    suspend fun get(streamId: String): List<Program> {
        cached(streamId)?.let { return it }
        val list = gate.withPermit {
            // outro pedido pode ter preenchido o cache enquanto esperava a vez
            cached(streamId)
                ?: try { Xtream.shortEpg(streamId) } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyList() }
        }
        // Every finished lookup is cached and counted, even an empty or failed one; after eight
        // with no data, reserveSpace turns false.
        cache[streamId] = System.currentTimeMillis() to list
        lookups++
        if (list.isNotEmpty()) found = true
        return list
    }
}
