/*
 * Drives the main browsing screen: a home view built from saved and fresh catalog data, and tab
 * views with a category list next to an item list. Every screen change runs through load, which
 * cancels the previous coroutine so that only the newest result reaches the shared views. state
 * shows the centre message and the loader. kind and pos record which tab and category are on
 * screen, so onResume and refresh can rebuild the same view. Category positions are shared by
 * names, the category adapter and loadItems: 0 is favourites, 1 is recent, and any i ≥ 2 is cats[i
 * - 2].
 */
package com.lorvilio.turbo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Tela principal: Início (destaque e fileiras), abas Ao vivo / Filmes / Séries, busca, atualizar e ajustes. */
class MainActivity : AppCompatActivity() {
    private var kind = "vod"       // tipo da aba atual; a busca e o atualizar do Início partem dele
    private var pos = 1            // categoria mostrada: 0 favoritos, 1 recentes, depois `cats`
    /**
     * Categories of the current tab after the adult filter, so category position i in the list
     * maps to cats[i - 2].
     */
    private var cats = emptyList<Category>()
    /**
     * Holds only the latest load coroutine; load cancels it before starting another, so an older
     * result can't overwrite the screen.
     */
    private var job: Job? = null
    /**
     * Snapshots taken in onCreate and compared in onResume to decide between recreating the
     * activity, redrawing the lists, or doing nothing.
     */
    private var themeNow = 0
    private var prefsRev = 0
    private var libRev = 0
    private lateinit var home: View
    private lateinit var homeList: LinearLayout
    private lateinit var catsBox: View
    private lateinit var rvItems: RecyclerView
    private lateinit var heading: TextView
    private lateinit var status: TextView
    private lateinit var loader: View
    private lateinit var search: EditText
    private lateinit var items: ItemAdapter
    /**
     * A click on a category row runs loadItemsFor with the clicked position inside load, so it
     * replaces any load still in progress.
     */
    private val catAdapter = TextAdapter(R.layout.item_cat) { i -> load { loadItemsFor(i) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so the inflated views pick it up.
        setTheme(Prefs.themeRes(this))
        super.onCreate(savedInstanceState)
        themeNow = Prefs.theme(this); prefsRev = Prefs.revision; libRev = Library.revision
        // Sem login salvo, vai para o login.
        if (!Session.load(this)) { startActivity(Intent(this, LoginActivity::class.java)); finish(); return }
        setContentView(R.layout.activity_main)
        // Catalog.init comes before any other Catalog call in this activity.
        Catalog.init(this); Catalog.prefetchAll()
        offerUpdate()
        home = findViewById(R.id.home); homeList = findViewById(R.id.homeList); catsBox = findViewById(R.id.catsBox)
        rvItems = findViewById(R.id.rvItems); heading = findViewById(R.id.heading)
        status = findViewById(R.id.status); loader = findViewById(R.id.loader); search = findViewById(R.id.search)
        // The main list uses the same open, toggleFav and isFav callbacks as each home row
        // adapter.
        items = ItemAdapter(lifecycleScope, ::open, ::toggleFav, ::isFav)
        rvItems.adapter = items
        findViewById<RecyclerView>(R.id.rvCats).apply {
            adapter = catAdapter
            addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                // Each category view gets FocusFx.attachSlide whenever it attaches, including
                // recycled views that attach again.
                override fun onChildViewAttachedToWindow(v: View) = FocusFx.attachSlide(v)
                override fun onChildViewDetachedFromWindow(v: View) {}
            })
        }
        findViewById<View>(R.id.tabHome).setOnClickListener { showHome() }
        findViewById<View>(R.id.tabLive).setOnClickListener { tab("live") }
        findViewById<View>(R.id.tabVod).setOnClickListener { tab("vod") }
        findViewById<View>(R.id.tabSeries).setOnClickListener { tab("series") }
        findViewById<View>(R.id.btnSearch).setOnClickListener {
            // From home, the search first switches to the tab of the last kind, because find only
            // searches within kind.
            if (home.isVisible) tab(kind)
            search.isVisible = true; search.requestFocus()
        }
        // Returning true consumes every editor action, so any IME action key runs the search.
        search.setOnEditorActionListener { v, _, _ -> find(v.text.toString()); true }
        findViewById<View>(R.id.btnRefresh).setOnClickListener { refresh() }
        findViewById<View>(R.id.btnSettings).setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        showHome()
    }

    override fun onResume() {
        super.onResume()
        // Na volta dos ajustes: tema novo refaz a tela; outra mudança nos ajustes ou na biblioteca refaz as listas.
        if (Prefs.theme(this) != themeNow) recreate()
        else if (Prefs.revision != prefsRev || Library.revision != libRev) {
            // The snapshots are updated before redrawing so the same change doesn't trigger a
            // redraw again on the next resume.
            prefsRev = Prefs.revision; libRev = Library.revision
            // tab(kind, pos) reopens the same tab on the category that was last shown.
            if (home.isVisible) showHome() else tab(kind, pos)
        }
    }

    /** Com "esconder adulto", tira os itens adultos e todos os itens das categorias adultas. */
    fun visible(list: List<Item>, adultCats: Set<String> = adultOf(list)): List<Item> =
        if (!Prefs.hideAdult(this)) list else list.filter { !it.adult && it.catId !in adultCats }

    /** Categorias com algum item adulto. */
    private fun adultOf(list: List<Item>) = list.filter { it.adult }.mapTo(HashSet()) { it.catId }

    /** Ordenação dos ajustes: 0 mais novos, 1 a do servidor, 2 por nome. */
    fun ordered(list: List<Item>): List<Item> = when (Prefs.sort(this)) {
        1 -> list
        2 -> list.sortedWith(NameComparator())
        else -> newest(list)
    }

    fun newest(list: List<Item>): List<Item> = list.sortedWith(NewestThenByIdComparator(NewestComparator()))

    /** Roda [block] no lugar do carregamento anterior; uma falha mostra load_error. */
    private fun load(block: suspend () -> Unit) {
        // Cancelling first means only the latest home, tab, category or search load reaches the
        // shared views.
        job?.cancel()
        job = lifecycleScope.launch {
            // CancellationException is rethrown so a cancelled job ends quietly; any other
            // exception replaces the screen message with load_error.
            try { block() } catch (e: CancellationException) { throw e } catch (e: Exception) { state(R.string.load_error) }
        }
    }

    /** Mensagem no centro (0 = nenhuma), com o loader enquanto carrega. */
    private fun state(msg: Int, busy: Boolean = false) {
        // msg 0 clears and hides the status text, while busy controls the loader separately.
        status.text = if (msg == 0) "" else getString(msg)
        status.isVisible = msg != 0; loader.isVisible = busy
    }

    private fun showHome() {
        home.isVisible = true; catsBox.isVisible = false; search.isVisible = false
        load {
            // A cópia salva aparece enquanto os catálogos carregam (não se foi salva com adultos e agora estão ocultos).
            val saved = Catalog.readHome()?.takeIf { it.filtered || !Prefs.hideAdult(this) }
            // With a usable saved copy the loader never appears; otherwise home_loading and the
            // loader stay until drawHome calls state(0).
            if (saved != null) drawHome(saved) else state(R.string.home_loading, true)
            val m = Catalog.all("vod"); val s = Catalog.all("series")
            // Adult categories come from the whole vod catalog, and the hero is simply the first
            // item of the resulting movie row.
            val movies = homeMovies(m, adultOf(m))
            val hero = movies.firstOrNull()
            // Sem a ficha do provedor, o destaque fica sem sinopse e sem fundo.
            val info = hero?.let { runCatching { Xtream.vodInfo(it.id) }.getOrNull() }
            // filtered records whether hide-adult was on, which the takeIf check above uses when
            // this copy is read back.
            val d = HomeData(movies, homeSeries(s, adultOf(s)), filtered = Prefs.hideAdult(this),
                heroId = hero?.id.orEmpty(), plot = info?.plot.orEmpty(), backdrop = info?.backdrop.orEmpty())
            // Written before drawing so the next showHome can show this copy straight away.
            Catalog.writeHome(d)
            drawHome(d)
        }
    }

    private fun drawHome(d: HomeData) {
        state(0)
        // Rows are rebuilt from scratch, because drawHome can run twice per showHome: once for the
        // saved copy and once for the fresh data.
        homeList.removeAllViews()
        // The hero is drawn only when an item with heroId is still among the movies.
        d.movies.firstOrNull { it.id == d.heroId }?.let { hero(it, d) }
        // Continue uses CARD mode and resume instead of open, and has no hint, so the row
        // disappears when nothing has progress.
        row(R.string.row_continue, Library.progress(this).map(::item), ItemAdapter.CARD) { it, _ -> resume(it) }
        // Favourites passes fav_hint, so its row stays visible with the hint even when it is
        // empty.
        row(R.string.row_favorites, Library.favorites(this).map(::item), hint = R.string.fav_hint)
        row(R.string.row_new_movies, d.movies)
        row(R.string.row_new_series, d.series)
    }

    private fun hero(h: Item, d: HomeData) {
        val v = layoutInflater.inflate(R.layout.home_hero, homeList, false)
        v.findViewById<TextView>(R.id.heroTitle).text = h.name
        v.findViewById<TextView>(R.id.heroPlot).text = d.plot
        v.findViewById<ImageView>(R.id.heroPoster).load(h.icon)
        // O pôster fica até o fundo carregar.
        val img = v.findViewById<ImageView>(R.id.heroImg)
        // Without a backdrop, heroImg gets no load call at all.
        if (d.backdrop.isNotBlank()) img.load(d.backdrop) { listener(HeroPosterListener(img, v)) }
        // Play opens the hero as a one-item list, so the player queue holds only it.
        v.findViewById<View>(R.id.heroPlay).setOnClickListener { open(h, listOf(h)) }
        val fav = v.findViewById<Button>(R.id.heroFav)
        // label reads isFav again after each toggle, so the button text follows the library state.
        val label = { fav.setText(if (isFav(h)) R.string.hero_fav_remove else R.string.hero_fav_add) }
        label()
        fav.setOnClickListener { toggleFav(h); label() }
        homeList.addView(v)
    }

    /** Fileira do Início; vazia, só aparece se tiver [hint]. */
    private fun row(title: Int, list: List<Item>, mode: Int = ItemAdapter.POSTER, hint: Int = 0,
                    click: (Item, List<Item>) -> Unit = ::open) {
        // For example, empty favourites with fav_hint is still drawn, while an empty new-movies
        // row with hint 0 returns here.
        if (list.isEmpty() && hint == 0) return
        val v = layoutInflater.inflate(R.layout.home_row, homeList, false)
        v.findViewById<TextView>(R.id.rowTitle).setText(title)
        if (hint != 0) v.findViewById<TextView>(R.id.rowHint).apply { setText(hint); isVisible = true }
        v.findViewById<RecyclerView>(R.id.rowList).adapter =
            ItemAdapter(lifecycleScope, click, ::toggleFav, ::isFav).also { it.submit(list, mode) }
        homeList.addView(v)
    }

    private fun tab(k: String, i: Int = 1) {
        kind = k
        home.isVisible = false; catsBox.isVisible = true
        search.setHint(when (k) { "live" -> R.string.search_live; "vod" -> R.string.search_vod; else -> R.string.search_series })
        // Pôsteres de 150dp (+12 de margem) ao lado da lista de categorias (260dp + 24 de recuo).
        rvItems.layoutManager = if (k == "live") LinearLayoutManager(this)
            else GridLayoutManager(this, ((resources.configuration.screenWidthDp - 284) / 162).coerceAtLeast(1))
        // The stale-catalog refresh runs in its own coroutine, outside load, so later loads don't
        // cancel it; runCatching swallows its failures.
        if (Catalog.isStale(k)) lifecycleScope.launch { runCatching { Catalog.refresh(k) } }
        // Both lists are cleared at once so the previous tab's content doesn't linger while
        // categories load.
        catAdapter.submit(emptyList()); items.submit(emptyList(), mode())
        load {
            state(R.string.loading, true)
            val all = Catalog.categories(k)
            // As categorias adultas saem da lista; ao vivo não tem catálogo completo, então vêm das listas por categoria.
            cats = if (!Prefs.hideAdult(this)) all else adultOf(if (k == "live") quickRecentLists(all, k).flatten()
                else Catalog.all(k)).let { bad -> all.filter { it.id !in bad } }
            // A categoria de antes pode ter saído da lista (adultos ocultos): volta aos recentes.
            val p = if (i < cats.size + 2) i else 1
            // Passing p marks that category row as selected.
            catAdapter.submit(names(), p)
            loadItems(p)
        }
    }

    private fun names() = listOf(getString(R.string.cat_fav), getString(R.string.cat_recent)) + cats.map { it.name }

    private fun mode() = if (kind == "live") ItemAdapter.ROW else ItemAdapter.POSTER

    suspend fun loadItems(i: Int) {
        // pos is stored before loading, so onResume and refresh reopen this category even if the
        // load fails.
        pos = i
        heading.text = names()[i]
        items.submit(emptyList(), mode()); state(R.string.loading, true)
        val list = when {
            // Favourites are limited to the current tab's kind and converted with item, so they
            // also carry progress.
            i == 0 -> Library.favorites(this).filter { it.kind == kind }.map(::item)
            // Category items go through the adult filter, then channel grouping, then the sort
            // setting, in that order.
            i > 1 -> ordered(grouped(visible(Catalog.items(kind, cats[i - 2].id))))
            // Live recent comes from quickRecent over the per-category lists, because live has no
            // full catalog here.
            kind == "live" -> quickRecent(quickRecentLists(cats, kind))
            else -> recent()
        }
        // An empty favourites list shows fav_hint; any other empty list shows empty.
        show(list, if (i == 0) R.string.fav_hint else R.string.empty)
        // Filmes e séries: a checagem rápida atrás de itens novos; se o topo mudou, a lista volta com eles.
        if (i == 1 && kind != "live" && Catalog.quickCheck(kind, cats.map { it.id })) show(recent(), R.string.empty)
    }

    private suspend fun recent(): List<Item> {
        // Catalog.all is awaited only so that recent becomes available; its return value is not
        // used.
        if (!Catalog.isReady(kind)) Catalog.all(kind)
        // A null recent becomes an empty list, which show turns into the empty message.
        return visible(Catalog.recent(kind).orEmpty())
    }

    /** Canais com várias qualidades viram um só, se os ajustes pedirem. */
    private fun grouped(list: List<Item>) = if (kind != "live" || !Prefs.groupChannels(this)) list
        else Quality.group(list, getString(R.string.quality_plain), Prefs.preferQuality(this))

    private fun show(list: List<Item>, empty: Int) {
        items.submit(list, mode())
        state(if (list.isEmpty()) empty else 0)
    }

    /**
     * The search runs inside load, so a new search or a tab change cancels one that is still
     * running.
     */
    private fun find(q: String) = load {
        heading.text = q
        items.submit(emptyList(), mode()); state(R.string.searching, true)
        // Searches the whole catalog of the current kind, no matter which category is shown.
        val found = foundItems(Catalog.all(kind), q)
        // Example: 250 matches turn the heading into the limit notice and show only the first 100.
        if (found.size > SEARCH_MAX) heading.text = getString(R.string.search_limit, SEARCH_MAX)
        show(found.take(SEARCH_MAX), R.string.search_empty)
    }

    private fun refresh() {
        // Captured before launching, so the redraw matches the screen as it was when the button
        // was pressed.
        val onHome = home.isVisible
        // From home, both full-catalog kinds are refreshed; from a tab, only that tab's kind, live
        // included.
        val kinds = if (onHome) QuickCat.KINDS else listOf(kind)
        // Not routed through load, so changing tab or category doesn't cancel the refresh.
        lifecycleScope.launch {
            try {
                // Kinds are refreshed one after another; the first failure stops the rest and
                // shows load_error without redrawing.
                kinds.forEach { Catalog.refresh(it) }
            } catch (e: CancellationException) { throw e } catch (e: Exception) {
                toast(R.string.load_error); return@launch
            }
            // The EPG cache is cleared only when live was among the refreshed kinds.
            if ("live" in kinds) Epg.clear()
            if (onHome) showHome() else tab(kind, pos)
            toast(R.string.refreshed)
        }
    }

    private fun open(item: Item, list: List<Item>) {
        when (item.kind) {
            "live" -> {
                val f = Prefs.liveFormat(this)
                // The player queue is every live item of the list the click came from, and indexOf
                // finds the clicked channel's place in that filtered list.
                val ch = list.filter { c -> c.kind == "live" }
                PlayerActivity.start(this, ch.map { c ->
                    Play(Xtream.liveUrl(c.id, f), c.name, true, streamId = c.id, icon = c.icon, num = c.num, quality = c.quality,
                        qualities = c.variants.map { v -> QualityOption(v.quality, Xtream.liveUrl(v.id, f), v.id) })
                }, ch.indexOf(item))
            }
            "vod" -> startActivity(Intent(this, DetailsActivity::class.java).putExtra("id", item.id)
                .putExtra("name", item.name).putExtra("icon", item.icon).putExtra("ext", item.ext))
            "series" -> startActivity(Intent(this, SeriesActivity::class.java).putExtra("id", item.id)
                .putExtra("name", item.name).putExtra("cover", item.icon))
        }
    }

    /** Continuar assistindo: toca como a ficha do filme ou da série tocaria. */
    private fun resume(item: Item) {
        // Any kind other than vod is played as an episode.
        val url = if (item.kind == "vod") Xtream.movieUrl(item.id, item.ext) else Xtream.episodeUrl(item.id, item.ext)
        // A one-item queue with live false; item.seriesId and the Saved copy of the item are
        // passed along with the URL.
        PlayerActivity.start(this, listOf(Play(url, item.name, false, item.seriesId, saved(item))), 0)
    }

    private fun isFav(item: Item) = Library.isFavorite(this, item.kind, item.id)

    private fun toggleFav(item: Item): Boolean {
        // toggleFavorite's result says whether the item is now a favourite, and that picks the
        // toast.
        val on = Library.toggleFavorite(this, saved(item))
        toast(if (on) R.string.fav_added else R.string.fav_removed)
        return true
    }

    private fun toast(res: Int) = Toast.makeText(this, res, Toast.LENGTH_SHORT).show()

    /**
     * pos and dur are left at their defaults of 0 here.
     */
    private fun saved(item: Item) = Saved(item.kind, item.id, item.name, item.icon, item.ext, item.seriesId)

    /** Item da biblioteca, com o progresso em porcentagem (-1 sem progresso). */
    private fun item(s: Saved) = Item(s.id, s.name, s.icon, s.ext, kind = s.kind, seriesId = s.seriesId,
        progress = if (s.dur > 0) (s.pos * 100 / s.dur).toInt() else -1)

    private companion object { const val SEARCH_MAX = 100 }
}
