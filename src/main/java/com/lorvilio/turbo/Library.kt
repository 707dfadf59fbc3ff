/*
 * Keeps two lists of Saved entries, favourites and a progress history, as JSON arrays under the
 * keys "favorites" and "progress" in a private preferences file named "library". Each list is read
 * from disk on first use and then cached in memory. Every change edits the cached list, rewrites
 * the whole array and bumps revision, so callers can spot changes by comparing that counter. The
 * public getters return copies, so outside code cannot alter the cache.
 */
package com.lorvilio.turbo

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Biblioteca local persistente: favoritos e registo de progresso, guardados nas
 *  preferências. Cada mutação incrementa `revision`. */
object Library {
    private var favs: MutableList<Saved>? = null
    private var prog: MutableList<Saved>? = null
    var revision = 0
        private set

    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences("library", Context.MODE_PRIVATE)

    /**
     * Elements that are not objects are skipped, and missing fields become "" or 0 through the opt
     * getters. Any parse failure is swallowed and returns whatever was collected before it, which
     * is an empty list if the array itself is malformed.
     */
    private fun read(ctx: Context, key: String): MutableList<Saved> {
        val out = mutableListOf<Saved>()
        try {
            val arr = JSONArray(prefs(ctx).getString(key, "[]") ?: "[]")
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                out.add(Saved(
                    o.optString("kind"), o.optString("id"), o.optString("name"), o.optString("icon"),
                    o.optString("ext"), o.optString("seriesId"), o.optLong("pos"), o.optLong("dur")))
            }
        } catch (_: Exception) {
        }
        return out
    }

    private fun write(ctx: Context, key: String, list: List<Saved>) {
        val arr = JSONArray()
        for (s in list) arr.put(JSONObject().put("kind", s.kind).put("id", s.id).put("name", s.name)
            .put("icon", s.icon).put("ext", s.ext).put("seriesId", s.seriesId).put("pos", s.pos).put("dur", s.dur))
        // apply() stores the string in the background, and revision is bumped on every write, even
        // when the content is unchanged.
        prefs(ctx).edit().putString(key, arr.toString()).apply()
        revision++
    }

    /**
     * The disk is read only while the cache is null, so later edits to these preferences made
     * elsewhere are not seen.
     */
    private fun favList(ctx: Context) = favs ?: read(ctx, "favorites").also { favs = it }
    private fun progList(ctx: Context) = prog ?: read(ctx, "progress").also { prog = it }

    fun favorites(ctx: Context) = favList(ctx).toList()

    fun isFavorite(ctx: Context, kind: String, id: String) =
        favList(ctx).any { it.kind == kind && it.id == id }

    /**
     * Matching is by kind plus id, and a new favourite is inserted at the front. The method
     * returns true when the item was added.
     */
    fun toggleFavorite(ctx: Context, item: Saved): Boolean {   // devolve o novo estado
        val l = favList(ctx)
        val i = l.indexOfFirst { it.kind == item.kind && it.id == item.id }
        val added = i < 0
        if (added) l.add(0, item) else l.removeAt(i)
        write(ctx, "favorites", l)
        return added
    }

    fun progress(ctx: Context) = progList(ctx).toList()

    /** Regista progresso. Para séries, substitui sempre a entrada da mesma série. */
    fun saveProgress(ctx: Context, item: Saved) {
        val l = progList(ctx)
        // Saving episode "e2" with seriesId "s1" also drops an older "e1" of "s1", so each series
        // keeps only its latest entry. An empty seriesId matches by kind and id only.
        l.removeAll { (it.kind == item.kind && it.id == item.id) || (item.seriesId.isNotEmpty() && it.seriesId == item.seriesId) }
        l.add(0, item)
        // The newest entry is first, so trimming from the end drops the oldest ones, for example
        // the 31st, until 30 remain.
        while (l.size > MAX_PROGRESS) l.removeAt(l.size - 1)
        write(ctx, "progress", l)
    }

    fun removeProgress(ctx: Context, kind: String, id: String) {
        val l = progList(ctx)
        // A write, and so a revision bump, happens only if an entry was actually removed.
        if (l.removeAll { it.kind == kind && it.id == id }) write(ctx, "progress", l)
    }

    fun clearProgress(ctx: Context) { progList(ctx).clear(); write(ctx, "progress", emptyList()) }

    /** Esquece tudo em memória e em disco. */
    fun clear(ctx: Context) {
        // The caches become empty lists instead of null, so the cleared disk is not read again.
        // Calling clear() on the editor wipes every key in the file.
        favs = mutableListOf(); prog = mutableListOf()
        prefs(ctx).edit().clear().apply(); revision++
    }

    private const val MAX_PROGRESS = 30
}
