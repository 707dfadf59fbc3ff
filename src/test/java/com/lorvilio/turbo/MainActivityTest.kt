package com.lorvilio.turbo

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A tall screen, so every row of the lists is laid out. */
@Config(qualifiers = "w960dp-h3000dp-mdpi")
class MainActivityTest : AppTest() {
    private lateinit var c: ActivityController<MainActivity>
    private val a get() = c.get()

    private fun start(): MainActivity {
        login(); c = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor(what = "home") { Catalog.file("inicio.json")!!.exists() && !a.findViewById<View>(R.id.loader).isVisible }
        return a
    }

    private fun click(id: Int) { a.findViewById<View>(id).performClick(); settle() }
    private fun settle() = waitFor(what = "list") { !a.findViewById<View>(R.id.loader).isVisible }
    private fun shown(id: Int) = texts(a.findViewById(id)).joinToString()
    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun started() = shadowOf(a).nextStartedActivity

    /** Clicks (or long-presses) the row of list [id] that shows [name]. */
    private fun pick(id: Int, name: String, long: Boolean = false) {
        val rv = a.findViewById<RecyclerView>(id)
        val v = (0 until rv.childCount).map(rv::getChildAt).first { name in texts(it) }
        if (long) v.performLongClick() else { v.performClick(); settle() }
    }

    @Test fun startOpensLoginWithoutSessionElseHomeAndWarmsCatalogues() {
        val alone = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        next<LoginActivity>(alone)
        assertTrue(alone.isFinishing)
        start()
        assertTrue(a.findViewById<View>(R.id.home).isVisible)
    }

    @Test fun homeShowsHeroAndRowsSavesThemAndOpensThem() {
        Library.saveProgress(app, Saved("vod", "201", "Missão Resgate", "", "mp4", pos = 1000, dur = 4000))
        start()
        waitFor(what = "backdrop") { !a.findViewById<View>(R.id.heroPoster).isVisible }
        assertEquals("Casamento Trocado, Uma confusão de convites junta duas famílias no mesmo altar., Assistir, " +
            "Adicionar aos favoritos, Continuar assistindo, Missão Resgate, Favoritos, ${app.getString(R.string.fav_hint)}, " +
            "Filmes novos, Casamento Trocado, Tudo por uma Pizza, Perseguição na Serra, Missão Resgate, " +
            "Séries novas, Família Buscapé, Reino Perdido", shown(R.id.homeList))
        assertEquals("204", runBlocking { Catalog.readHome() }!!.heroId)
        val card = a.findViewById<ProgressBar>(R.id.progress)
        assertEquals(25, card.progress)
        (card.parent as View).performClick()
        assertEquals(PlayerActivity::class.java.name, started().component?.className)
        assertEquals(listOf(Play(Xtream.movieUrl("201", "mp4"), "Missão Resgate", false, meta = Saved("vod", "201", "Missão Resgate", "", "mp4"))),
            PlayerQueue.list)
        a.findViewById<View>(R.id.heroFav).performClick()
        assertTrue(Library.isFavorite(app, "vod", "204"))
        assertEquals(app.getString(R.string.hero_fav_remove), text(R.id.heroFav))
        a.findViewById<View>(R.id.heroPlay).performClick()
        assertEquals("204", started().getStringExtra("id"))
    }

    @Test fun homeShowsTheSavedCopyWhileCataloguesLoad() {
        Catalog.init(app)
        runBlocking { Catalog.writeHome(HomeData(listOf(Item("9", "Filme Salvo", "", "mp4", kind = "vod")), emptyList(), heroId = "9", plot = "Salvo")) }
        Session.set("http://127.0.0.1:1", "maria", "1234"); Session.save(app) // nothing answers there
        c = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor(what = "error") { text(R.id.status) == app.getString(R.string.load_error) }
        assertEquals(listOf("Filme Salvo", "Salvo"), texts(a.findViewById(R.id.homeList)).take(2))
    }

    @Test fun tabsListCategoriesAndTheirItems() {
        start()
        click(R.id.tabVod)
        assertEquals("Favoritos, Adicionados recentemente, Ação, Comédia", shown(R.id.rvCats))
        pick(R.id.rvCats, "Comédia")
        assertEquals("Comédia", text(R.id.heading))
        assertEquals("Casamento Trocado, Tudo por uma Pizza", shown(R.id.rvItems))
        click(R.id.tabLive)
        pick(R.id.rvCats, "Notícias")
        assertEquals("02, CNN Brasil, 01, Globo News", shown(R.id.rvItems))
        // Each channel's guide comes after a short pause.
        waitFor(what = "epg") { ShadowSystemClock.advanceBy(Duration.ofMillis(100)); "Agora: " in shown(R.id.rvItems) }
    }

    @Test fun recentShowsNewestAndTheQuickCheckFinds() {
        start()
        val vod = standIn.data.getAsJsonArray("vod")
        vod.add(JsonParser.parseString("""{"stream_id": 206, "name": "Filme Novo", "added": "1800000000", "category_id": "10"}"""))
        try {
            click(R.id.tabVod)
            assertEquals(app.getString(R.string.cat_recent), text(R.id.heading))
            waitFor(what = "quick check") { shown(R.id.rvItems).startsWith("Filme Novo") }
            assertEquals("Filme Novo, Casamento Trocado, Tudo por uma Pizza, Perseguição na Serra, Missão Resgate", shown(R.id.rvItems))
        } finally { vod.remove(vod.size() - 1) }
        click(R.id.tabLive)
        assertEquals("02, CNN Brasil, 01, Globo News, 03, SporTV, 02, ESPN FHD, 01, ESPN HD", shown(R.id.rvItems))
    }

    @Test fun openingStartsPlayerDetailsOrSeries() {
        start()
        click(R.id.tabLive)
        pick(R.id.rvCats, "Esportes")
        pick(R.id.rvItems, "ESPN")
        assertEquals(PlayerActivity::class.java.name, started().component?.className)
        val url = { id: String -> Xtream.liveUrl(id, "ts") }
        assertEquals(listOf("103", "102"), PlayerQueue.list.map { it.streamId })
        assertEquals(1, PlayerQueue.index)
        assertEquals(Play(url("102"), "ESPN", true, streamId = "102", icon = Xtream.image("/img/espn.png"), num = "01", quality = "FHD   HD",
            qualities = listOf(QualityOption("FHD", url("102"), "102"), QualityOption("HD", url("101"), "101"))), PlayerQueue.list[1])
        click(R.id.tabVod)
        pick(R.id.rvItems, "Missão Resgate")
        val d = started()
        assertEquals(listOf("201", "Missão Resgate", Xtream.image("/img/missao_resgate.png"), "mp4"),
            listOf("id", "name", "icon", "ext").map { d.getStringExtra(it) })
        click(R.id.tabSeries)
        pick(R.id.rvItems, "Reino Perdido")
        val s = started()
        assertEquals(SeriesActivity::class.java.name, s.component?.className)
        assertEquals(listOf("301", "Reino Perdido", Xtream.image("/img/reino_perdido.png")), listOf("id", "name", "cover").map { s.getStringExtra(it) })
    }

    @Test fun longPressTogglesFavourite() {
        start()
        click(R.id.tabVod)
        pick(R.id.rvCats, app.getString(R.string.cat_fav))
        assertEquals(app.getString(R.string.fav_hint), text(R.id.status))
        pick(R.id.rvCats, app.getString(R.string.cat_recent))
        pick(R.id.rvItems, "Missão Resgate", long = true)
        assertEquals(app.getString(R.string.fav_added), ShadowToast.getTextOfLatestToast())
        pick(R.id.rvCats, app.getString(R.string.cat_fav))
        assertEquals("★ Missão Resgate", shown(R.id.rvItems))
        pick(R.id.rvItems, "★ Missão Resgate", long = true)
        assertEquals(app.getString(R.string.fav_removed), ShadowToast.getTextOfLatestToast())
        assertFalse(Library.isFavorite(app, "vod", "201"))
    }

    @Test fun searchFindsInTheCurrentKind() {
        start()
        click(R.id.btnSearch)
        val f = a.findViewById<EditText>(R.id.search)
        assertEquals(app.getString(R.string.search_vod), f.hint.toString())
        f.setText("pizza"); f.onEditorAction(EditorInfo.IME_ACTION_SEARCH); settle()
        assertEquals("Tudo por uma Pizza", shown(R.id.rvItems))
        f.setText("noites"); f.onEditorAction(EditorInfo.IME_ACTION_SEARCH); settle()
        assertEquals(app.getString(R.string.search_empty), text(R.id.status))
    }

    @Test fun refreshReloadsTheKindAndStaleTabsRefresh() {
        start()
        click(R.id.tabVod)
        click(R.id.btnRefresh)
        waitFor(what = "refreshed") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.refreshed) }
        val f = Catalog.file("itens_series.json")!!
        f.setLastModified(System.currentTimeMillis() - 2 * 3600_000)
        click(R.id.tabSeries)
        waitFor(what = "background refresh") { !Catalog.isStale("series") }
        Session.set("http://127.0.0.1:1", "maria", "1234")
        click(R.id.btnRefresh)
        waitFor(what = "error") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.load_error) }
    }

    @Test fun settingsOpensAndChangesRebuildOrRecreate() {
        start()
        click(R.id.btnSettings)
        assertEquals(SettingsActivity::class.java.name, started().component?.className)
        Library.toggleFavorite(app, Saved("series", "302", "Família Buscapé", "", ""))
        c.pause().resume()
        waitFor(what = "rebuilt home") { "★ Família Buscapé" in texts(a.findViewById(R.id.homeList)) }
        val old = a
        Prefs.setTheme(app, 2)
        c.pause().resume()
        waitFor(what = "recreate") { old.isDestroyed }
        assertEquals(R.style.Theme_P2_Vermelho, a.themeResId)
    }

    @Test fun adultContentHidesItemsAndCategories() {
        start()
        val l = listOf(Item("1", "a", "", "", catId = "12", adult = true), Item("2", "b", "", "", catId = "12"), Item("3", "c", "", "", catId = "10"))
        assertEquals(listOf("3"), a.visible(l).map { it.id })
        click(R.id.tabLive)
        assertFalse("Adultos" in shown(R.id.rvCats) || "Canal Privê" in shown(R.id.rvItems))
        Prefs.setHideAdult(app, false)
        c.pause().resume(); settle()
        assertEquals(l, a.visible(l))
        assertTrue("Adultos" in shown(R.id.rvCats) && "Canal Privê" in shown(R.id.rvItems))
        pick(R.id.rvCats, "Adultos")
        Prefs.setHideAdult(app, true)
        c.pause().resume(); settle()
        assertEquals(app.getString(R.string.cat_recent), text(R.id.heading)) // the shown category left the list
    }

    @Test fun sortOrders() {
        start()
        val l = listOf(Item("1", "b", "", "", added = 5), Item("2", "C", "", "", added = 5), Item("3", "a", "", "", added = 9))
        assertEquals(listOf(listOf("3", "2", "1"), listOf("1", "2", "3"), listOf("3", "1", "2")),
            (0..2).map { Prefs.setSort(app, it); a.ordered(l).map { i -> i.id } })
    }

    @Test fun channelsGroupByQuality() {
        Prefs.setPreferQuality(app, "HD")
        start()
        click(R.id.tabLive)
        pick(R.id.rvCats, "Esportes")
        assertEquals("03, SporTV, 01, ESPN, FHD   HD", shown(R.id.rvItems))
        pick(R.id.rvItems, "ESPN")
        assertEquals("101", PlayerQueue.list[1].streamId)
        Prefs.setGroupChannels(app, false)
        c.pause().resume(); settle()
        assertEquals("03, SporTV, 02, ESPN FHD, 01, ESPN HD", shown(R.id.rvItems))
    }
}
