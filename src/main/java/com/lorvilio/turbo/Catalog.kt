package com.lorvilio.turbo

import android.content.Context
import android.util.JsonReader
import android.util.JsonWriter
import android.util.Log
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Catalog {

    /** Catálogo completo por tipo, mantido em RAM; as listas por categoria
     * são filtradas daqui. */
    internal val full = HashMap<String, List<Item>>()

    /** Os [RECENT_KEEP] mais recentes por tipo (também salvos em disco).
     * `patch` guarda, só em RAM, os itens achados na checagem rápida, que
     * `merged()` mescla no catálogo completo. */
    private val recentMem = HashMap<String, List<Item>>()
    internal val patch = HashMap<String, List<Item>>()

    /** Quando a checagem rápida rodou por último, por tipo. */
    private val lastQuick = HashMap<String, Long>()

    internal const val RECENT_KEEP = 150

    /**
     * Ten minutes, 600,000 ms.
     */
    private const val QUICK_MS = 10 * 60_000L

    /** Lista filtrada, cacheada por "tipo:categoria". */
    private val byCat = HashMap<String, List<Item>>()
    private val cats = HashMap<String, List<Category>>()
    /**
     * Main.immediate keeps the async bodies on the main thread, and each withContext returns
     * there. So this scope's writes to these plain HashMaps never run in parallel with each other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Downloads do catálogo completo em andamento, por tipo, compartilhados
     * por quem pedir o mesmo tipo. */
    internal val pending = HashMap<String, Deferred<List<Item>>>()

    // Em disco: os arquivos do catálogo ficam em filesDir/catalogo.
    private const val STALE_MS = 60 * 60 * 1000L
    private var dir: File? = null
    private var app: Context? = null

    /** Informa o diretório dos arquivos do catálogo. */
    fun init(ctx: Context) {
        // Only the first init sets the directory, and it uses the application context.
        if (dir == null) dir = File(ctx.applicationContext.filesDir, "catalogo").also { it.mkdirs() }
        if (app == null) app = ctx.applicationContext
    }

    internal fun file(name: String) = dir?.let { File(it, name) }

    /** Zera o catálogo em memória e no disco. Com [keepRecent], os
     * "adicionados recentemente" ficam na memória, e eles e a tela inicial
     * ficam no disco. */
    fun clear(keepRecent: Boolean = false) {
        // Cancelled loads stop at their next suspension, so they cannot refill `full` or the files
        // after the clear.
        pending.values.forEach(Deferred<List<Item>>::cancel)
        pending.clear()
        cats.clear(); byCat.clear(); full.clear()
        if (!keepRecent) recentMem.clear()
        patch.clear()
        lastQuick.clear()
        app?.let { Covers.clear(it) }
        dir?.listFiles()?.forEach { f ->
            val keep = keepRecent && (f.name == "inicio.json" || f.name.startsWith("recentes_"))
            if (!keep) f.delete()
        }
    }

    /** Se o catálogo completo deste tipo está em RAM. */
    fun hasFull(kind: String): Boolean = full.containsKey(kind)

    /** Categorias: RAM → disco → rede. */
    suspend fun categories(kind: String): List<Category> {
        cats[kind]?.let { return it }
        readCategories(kind)?.let { cats[kind] = it; return it }
        val fresh = Xtream.categories(kind)
        writeCategories(kind, fresh)
        cats[kind] = fresh
        return fresh
    }

    /** Itens de uma categoria: cache, depois o filtro do catálogo completo em
     * RAM (fora de "live"), e só então a rede. */
    suspend fun items(kind: String, categoryId: String): List<Item> {
        val key = "$kind:$categoryId"
        byCat[key]?.let { return it }
        // Live items are always fetched per category. An empty filter result also falls back to
        // the network, so a category absent from `full` is still fetched.
        val onDisk = if (kind != "live") full[kind]?.filter { it.catId == categoryId }
                             .takeUnless { it.isNullOrEmpty() }
                     else null
        val got = onDisk ?: Xtream.items(kind, categoryId)
        byCat[key] = got
        return got
    }

    /** Catálogo completo do tipo: da RAM se já baixado, senão de um único
     * carregamento compartilhado em `pending`. */
    suspend fun all(kind: String): List<Item> {
        full[kind]?.let { return it }
        // Quem chegar com o carregamento já em andamento aguarda o mesmo `pending`.
        var d = pending[kind]
        if (d == null) {
            // The first caller creates the load; later callers reuse the same Deferred from
            // `pending` instead of starting a second download. It starts only at await, once it is in
            // `pending`, so a load that ends at once still takes its entry out.
            d = scope.async(start = CoroutineStart.LAZY) {
                val list = loadAllTask(kind)
                if (full.isNotEmpty()) app?.let { Covers.prefetch(it, full.values.flatten()) }
                list
            }
            pending[kind] = d
        }
        return d.await()
    }

    /**
     * A saved recent file alone counts as ready, even before the full catalogue is loaded.
     */
    fun isReady(kind: String): Boolean =
        full.containsKey(kind) ||
            recentMem.containsKey(kind) ||
            file("recentes_$kind.json")?.exists() == true

    /** Os itens mais recentes: da RAM, senão do disco; null se não houver. */
    suspend fun recent(kind: String): List<Item>? {
        recentMem[kind]?.let { return it }
        val fromDisk = readList("recentes_$kind.json", kind) ?: return null
        recentMem[kind] = fromDisk
        return fromDisk
    }

    internal suspend fun saveRecent(kind: String, list: List<Item>) {
        val top = withContext(Dispatchers.Default) {
            // Sorting runs off the main thread. Only the RECENT_KEEP newest by `added` are kept.
            list.sortedByDescending { it.added }.take(RECENT_KEEP)
        }
        recentMem[kind] = top
        writeList("recentes_$kind.json", top)
    }

    internal fun merged(kind: String, list: List<Item>): List<Item> {
        val p = patch[kind].orEmpty()
        if (p.isEmpty()) return list
        val synced = p.associateBy { it.id }
        val ids = HashSet<String>(list.size)
        val out = ArrayList<Item>(list.size + p.size)
        // Patched items replace same-id entries in place, keeping list order, and new ids go at
        // the end. For example, list [a, b] with patch [b', c] gives [a, b', c].
        list.forEach { item -> out.add(synced[item.id] ?: item); ids.add(item.id) }
        p.forEach { item -> if (ids.add(item.id)) out.add(item) }
        return out
    }

    /** Checa as categorias dadas em busca de itens novos (no máximo a cada
     * [QUICK_MS] por tipo). Os achados entram no cache por categoria, em
     * `patch` e no catálogo completo; o top de recentes é refeito. Devolve se
     * o top mudou. */
    suspend fun quickCheck(kind: String, categoryIds: List<String>): Boolean {
        if (categoryIds.isEmpty()) return false
        val now = System.currentTimeMillis()
        // With no entry the baseline is 0, so the first check per kind always passes. A check at 9
        // minutes after the last one is skipped, and one at 11 minutes runs.
        if (now - (lastQuick[kind] ?: 0L) < QUICK_MS) return false
        // Without a recent list there is nothing to compare against. This returns before stamping
        // lastQuick, so the next call tries again.
        val before = recent(kind) ?: return false
        // Stamped before the network call, so a failed fetch still holds off further checks for
        // QUICK_MS.
        lastQuick[kind] = now
        val lists = coroutineScope { quickCheckLists(categoryIds, kind) }
        // distinctBy keeps the first copy of an id seen across the category lists.
        val all = lists.flatMap { it.second }.distinctBy { it.id }
        if (all.isEmpty()) return false
        lists.forEach { (id, list) -> byCat["$kind:$id"] = list }
        patch[kind] = all
        full[kind]?.let { full[kind] = merged(kind, it) }
        // Ordenação fora da thread principal.
        val top = withContext(Dispatchers.Default) {
            (patch[kind].orEmpty() + before).distinctBy { it.id }
                .sortedByDescending { it.added }.take(RECENT_KEEP)
        }
        // Compares ids and icons in order, so a reordering of the top list also counts as a
        // change.
        if (top.map { it.id to it.icon } == before.map { it.id to it.icon }) return false
        recentMem[kind] = top
        writeList("recentes_$kind.json", top)
        return true
    }

    fun prefetchAll() {
        scope.launch { QuickCat.KINDS.forEach(::prefetch) }
    }

    /** Aquece o tipo em segundo plano, se ainda não estiver em RAM nem a caminho. */
    fun prefetch(kind: String) {
        if (full.containsKey(kind) || pending.containsKey(kind)) return
        scope.launch {
            // Failures are swallowed here, so a failed prefetch leaves callers of all() to try
            // again.
            runCatching { all(kind) }
        }
    }

    /** Catálogo salvo com mais de uma hora. */
    fun isStale(kind: String): Boolean {
        val f = file("itens_$kind.json") ?: return false
        // A missing file, or no directory, never counts as stale.
        return f.exists() && System.currentTimeMillis() - f.lastModified() > STALE_MS
    }

    /** Baixa itens e categorias frescos e zera o cache por categoria.
     * Devolve se a lista de itens mudou. */
    suspend fun refresh(kind: String): Boolean {
        val list = Xtream.items(kind, null)
        val fresh = Xtream.categories(kind)
        // With nothing in RAM the size comparison is null against a number, so this counts as
        // changed.
        val changed =
            full[kind]?.size != list.size ||
            full[kind]?.map { it.id to it.icon } != list.map { it.id to it.icon }
        patch.remove(kind)
        full[kind] = list
        cats[kind] = fresh
        // Drops only this kind's per-category lists; other kinds keep their cache.
        byCat.keys.removeAll { it.startsWith("$kind:") }
        writeItems(kind, list)
        writeCategories(kind, fresh)
        saveRecent(kind, list)
        return changed
    }

    // Leitura e escrita em streaming, um Item por vez.

    fun putItem(w: JsonWriter, i: Item) = with(w) {
        beginObject()
        name("id").value(i.id); name("name").value(i.name); name("icon").value(i.icon)
        name("ext").value(i.ext); name("cat").value(i.catId)
        name("adult").value(i.adult); name("added").value(i.added)
        endObject()
    }

    fun takeItems(r: JsonReader, kind: String): MutableList<Item> = with(r) {
        val out = mutableListOf<Item>()
        beginArray()
        while (hasNext()) {
            var id = ""; var name = ""; var icon = ""; var ext = ""; var cat = ""
            var adult = false; var added = 0L
            beginObject()
            while (hasNext()) when (nextName()) {
                "id" -> id = nextString(); "name" -> name = nextString()
                "icon" -> icon = Xtream.image(nextString()); "ext" -> ext = nextString()
                "cat" -> cat = nextString(); "adult" -> adult = nextBoolean()
                "added" -> added = nextLong(); else -> skipValue()
            }
            endObject()
            // Fields missing from the file default to "", false and 0L, and the fifth constructor
            // argument is always "".
            out.add(Item(id, name, icon, ext, "", cat, adult, added, kind))
        }
        endArray()
        return out
    }

    private suspend fun readList(name: String, kind: String): List<Item>? =
        withContext(Dispatchers.IO) {
            runCatching {
                // If init never ran or the file is missing, the thrown exception becomes null,
                // meaning nothing is saved.
                JsonReader(file(name)!!.reader()).use { r -> takeItems(r, kind) }
            }.getOrNull()
        }

    private suspend fun writeList(name: String, list: List<Item>) = withContext(Dispatchers.IO) {
        runCatching {
            JsonWriter(file(name)!!.writer()).use { w ->
                w.beginArray()
                list.forEach { putItem(w, it) }
                w.endArray()
            }
        }.onFailure { Log.w("Catalog", "não salvei $name: ${it.message}") }
        Unit
    }

    /** Tela inicial, lida do arquivo inicio.json. */
    suspend fun readHome(): HomeData? = withContext(Dispatchers.IO) {
        runCatching {
            file("inicio.json")!!.reader().use { r ->
                Xtream.gson.fromJson(r, HomeData::class.java)
            }
        }.getOrNull()
    }

    /** Grava a tela inicial no arquivo inicio.json. */
    suspend fun writeHome(d: HomeData) = withContext(Dispatchers.IO) {
        runCatching {
            file("inicio.json")!!.writer().use { Xtream.gson.toJson(d, it) }
        }.onFailure { Log.w("Catalog", "não salvei inicio.json: ${it.message}") }
        Unit
    }

    /** Grava o catálogo completo do tipo no disco. */
    internal suspend fun writeItems(kind: String, list: List<Item>) = withContext(Dispatchers.IO) {
        runCatching {
            JsonWriter(file("itens_$kind.json")!!.writer()).use { w ->
                w.beginArray()
                list.forEach { putItem(w, it) }
                w.endArray()
            }
        }.onFailure { Log.w("Catalog", "não salvei $kind: ${it.message}") }
        Unit
    }

    /** Catálogo completo salvo do tipo; null se não houver. */
    internal suspend fun readItems(kind: String): List<Item>? = withContext(Dispatchers.IO) {
        runCatching {
            val f = file("itens_$kind.json")!!
            // Arquivo vazio conta como nada salvo.
            if (f.length() == 0L) null else JsonReader(f.reader()).use { r -> takeItems(r, kind) }
        }.getOrNull()
    }

    private suspend fun writeCategories(kind: String, list: List<Category>) = withContext(Dispatchers.IO) {
        runCatching { file("cat_$kind.json")!!.writer().use { Xtream.gson.toJson(list, it) } }
            .onFailure { Log.w("Catalog", "não salvei cat_$kind: ${it.message}") }
        Unit
    }

    private suspend fun readCategories(kind: String): List<Category>? = withContext(Dispatchers.IO) {
        runCatching {
            file("cat_$kind.json")!!.reader()
                .use { r ->
                    Xtream.gson.fromJson<List<Category>>(r, object : TypeToken<List<Category>>() {}.type)
                }
        }.getOrNull()
    }
}
