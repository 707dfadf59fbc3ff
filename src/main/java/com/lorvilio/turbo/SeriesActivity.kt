/*
 * Shows a series detail screen, using the id, name and cover passed in the launching intent. The
 * series is loaded from Xtream in a lifecycle coroutine, which fills the plot, metadata and cast
 * and groups the episodes by season. Tapping a season chip calls showSeason, which fills the
 * episode list for that season. target picks the episode to resume from Library progress, or the
 * first episode, and updateButtons shows it on the play button. play hands every episode, across
 * all seasons, to PlayerActivity, and onResume redraws the list and buttons so new progress shows
 * after returning.
 */
package com.lorvilio.turbo

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** Ficha de serie: portada + sinopsis, temporadas (TV) y lista de episodios. */
class SeriesActivity : AppCompatActivity() {

    private var seriesId = ""
    private var name = ""
    private var cover = ""
    private var seasons: List<String> = emptyList()
    /**
     * Keys are the raw season strings from the episodes, and each value keeps the order the loader
     * returned.
     */
    private var bySeason: Map<String, List<Episode>> = emptyMap()
    /**
     * Every episode, flattened in the sorted season order; play and target index into this list.
     */
    private var all: List<Episode> = emptyList()
    /**
     * Episodes of the selected season; its indexes match the rows of epAdapter.
     */
    private var current: List<Episode> = emptyList()
    private lateinit var epAdapter: TextAdapter
    private var seasonIndex = 0
    /**
     * Only whether a key exists is read here; each key is an episode stream URL.
     */
    private val positions by lazy { getSharedPreferences("positions", Context.MODE_PRIVATE) }
    private lateinit var btnPlay: Button
    private lateinit var btnFav: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(Prefs.themeRes(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series)
        Session.load(this)
        seriesId = intent.getStringExtra("id").orEmpty()
        name = intent.getStringExtra("name").orEmpty()
        cover = intent.getStringExtra("cover").orEmpty()
        findViewById<TextView>(R.id.title).text = name
        val status = findViewById<TextView>(R.id.status)
        val backdrop = findViewById<ImageView>(R.id.sBackdrop)
        findViewById<ImageView?>(R.id.cover)?.let {
            it.clipToOutline = true
            if (cover.isNotBlank()) it.load(cover) { crossfade(true) }
        }
        btnPlay = findViewById(R.id.sPlay)
        btnFav = findViewById(R.id.sFav)
        // target is null before loading finishes or when there are no episodes, so the click does
        // nothing then.
        btnPlay.setOnClickListener { target()?.let { play(it.first) } }
        btnFav.setOnClickListener {
            val on = Library.toggleFavorite(this, Saved("series", seriesId, name, cover, ""))
            Toast.makeText(this, if (on) R.string.fav_added else R.string.fav_removed, Toast.LENGTH_SHORT).show()
            updateButtons()
        }
        val seasonAdapter = TextAdapter(R.layout.item_chip) { showSeason(it) }
        findViewById<RecyclerView>(R.id.rvSeasons).apply {
            layoutManager = LinearLayoutManager(this@SeriesActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = seasonAdapter
            itemAnimator = null
        }
        // getOrNull ignores a row index that no longer exists in current.
        epAdapter = TextAdapter(R.layout.item_episode) { current.getOrNull(it)?.let { e -> play(e) } }
        findViewById<RecyclerView>(R.id.rvEpisodes).apply {
            layoutManager = LinearLayoutManager(this@SeriesActivity)
            adapter = epAdapter
            itemAnimator = null
        }
        updateButtons()

        lifecycleScope.launch {
            status.text = getString(R.string.loading)
            try {
                val data = Xtream.series(seriesId)
                // The backdrop falls back to the cover image and is skipped if both are blank.
                data.info.backdrop.ifBlank { cover }.takeIf { it.isNotBlank() }?.let { backdrop.load(it) { crossfade(true) } }
                show(R.id.sPlot, data.info.plot)
                show(R.id.sMeta, listOfNotNull(
                    data.info.year.ifBlank { null },
                    data.info.genre.ifBlank { null },
                    data.info.rating.ifBlank { null }?.let { getString(R.string.det_rating, it) },
                ).joinToString("   •   "))
                show(R.id.sCast, if (data.info.cast.isBlank()) "" else getString(R.string.det_cast, data.info.cast))

                bySeason = data.episodes.groupBy { it.season }
                // Numeric seasons sort ascending and non-numeric ones go last, e.g. "10", "2",
                // "Specials" becomes "2", "10", "Specials".
                seasons = bySeason.keys.sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }
                all = seasons.flatMap { bySeason[it].orEmpty() }
                // With no episodes the status stays visible with the empty message, and all stays
                // empty.
                if (seasons.isEmpty()) { status.text = getString(R.string.empty); return@launch }
                status.visibility = View.GONE
                // Opens on the season of the resume target; a season not found gives index -1,
                // which is coerced to 0.
                val startSeason = target()?.first?.let { seasons.indexOf(it.season).coerceAtLeast(0) } ?: 0
                seasonAdapter.submit(seasons.map { getString(R.string.season, it) }, startSeason)
                showSeason(startSeason)
                updateButtons()
                btnPlay.requestFocus()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                status.text = getString(R.string.load_error)
                cover.ifBlank { null }?.let { backdrop.load(it) { crossfade(true) } }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws only after data has loaded, so resume marks saved during playback appear.
        if (seasons.isNotEmpty()) showSeason(seasonIndex)
        updateButtons()
    }

    private fun show(id: Int, text: String) {
        // Blank text hides the view instead of leaving an empty gap.
        findViewById<TextView>(id).apply { this.text = text; visibility = if (text.isBlank()) View.GONE else View.VISIBLE }
    }

    /** Episodio a reanudar (si se vio antes) o el primero. */
    private fun target(): Pair<Episode, Boolean>? {
        // The first matching progress entry in Library order wins; the Boolean in the result is
        // true when resuming.
        val last = Library.progress(this).firstOrNull { it.kind == "episode" && it.seriesId == seriesId }
        // If the saved episode is not in all, for example before loading, it falls back to the
        // first episode.
        last?.let { p -> all.find { it.id == p.id } }?.let { return it to true }
        return all.firstOrNull()?.let { it to false }
    }

    private fun updateButtons() {
        val t = target()
        btnPlay.text = if (t == null) getString(R.string.hero_play) else {
            val same = bySeason[t.first.season]
            // The 1-based position within its season, e.g. the third episode of season "2" gives
            // ("2", 3); if it is not found, indexOf returns -1 and the position becomes 1.
            val pos = (same?.indexOf(t.first) ?: 0) + 1
            getString(if (t.second) R.string.ser_continue else R.string.ser_play, t.first.season, pos)
        }
        btnFav.setText(if (Library.isFavorite(this, "series", seriesId)) R.string.hero_fav_remove else R.string.hero_fav_add)
    }

    private fun showSeason(index: Int) {
        seasonIndex = index
        current = seasons.getOrNull(index)?.let { bySeason[it] }.orEmpty()
        epAdapter.submit(current.mapIndexed { i, e ->
            val done = positions.contains(Xtream.episodeUrl(e.id, e.ext))
            // The row number is the position in this season's list, not an episode number from the
            // data.
            val line = "${i + 1}  ·  ${e.title}"
            if (done) getString(R.string.resume_mark, line) else line
        })
    }

    private fun play(ep: Episode) {
        // Builds a queue of every episode across all seasons, each titled as the series name, then
        // " - ", then the episode title.
        val items = all.map { e ->
            val t = "$name - ${e.title}"
            Play(Xtream.episodeUrl(e.id, e.ext), t, false, seriesId,
                Saved("episode", e.id, t, cover, e.ext, seriesId))
        }
        // The player starts at the episode's index in all, or at 0 if it is not found.
        PlayerActivity.start(this, items, all.indexOf(ep).coerceAtLeast(0))
    }
}
