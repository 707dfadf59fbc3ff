/*
 * Shows one movie's detail screen. It starts from the intent extras, then adds provider metadata
 * that a coroutine fetches in the background. Labels on the play, restart and favourite buttons
 * depend on a saved position keyed by the stream URL, a resume preference and the library
 * favourites. They are recomputed after each resume and after each favourite toggle. Playing from
 * the start erases that saved position before the player opens.
 */
package com.lorvilio.turbo

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import coil.load
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Ficha de una película: póster, fondo, sinopsis, año, género, duración,
 * valoración, reparto y director (del proveedor), y los botones
 * Reproducir/Continuar, Empezar de nuevo (si había progreso) y Favoritos.
 */
class DetailsActivity : AppCompatActivity() {
    private lateinit var movie: Saved
    private lateinit var btnPlay: Button
    private lateinit var btnRestart: Button
    private lateinit var btnFav: Button
    /**
     * Saved positions are Long values keyed by the stream URL rather than the movie id. A missing
     * key reads as 0.
     */
    private val positions by lazy { getSharedPreferences("positions", MODE_PRIVATE) }
    /**
     * Rebuilt on every access from movie, so it must not be read before onCreate assigns movie.
     */
    private val url get() = Xtream.movieUrl(movie.id, movie.ext)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and inflation, or the views would not pick
        // it up.
        setTheme(Prefs.themeRes(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        Session.load(this)
        // Any missing extra becomes an empty string, except the extension, which defaults to
        // "mp4". An empty id still produces a Saved object.
        movie = Saved(
            kind = "vod",
            id = intent.getStringExtra("id") ?: "",
            name = intent.getStringExtra("name") ?: "",
            icon = intent.getStringExtra("icon") ?: "",
            ext = intent.getStringExtra("ext") ?: "mp4",
        )
        findViewById<TextView>(R.id.dTitle).text = movie.name
        val backdrop = findViewById<ImageView>(R.id.dBackdrop)
        if (movie.icon.isNotBlank()) {
            val poster = findViewById<ImageView>(R.id.dPoster)
            poster.clipToOutline = true
            poster.load(movie.icon) { crossfade(true) }
        }

        btnPlay = findViewById(R.id.dPlay)
        btnRestart = findViewById(R.id.dRestart)
        btnFav = findViewById(R.id.dFav)
        btnPlay.setOnClickListener { play(fromStart = false) }
        btnRestart.setOnClickListener { play(fromStart = true) }
        btnFav.setOnClickListener {
            val added = Library.toggleFavorite(this, movie)
            Toast.makeText(
                this,
                if (added) R.string.fav_added else R.string.fav_removed,
                Toast.LENGTH_SHORT,
            ).show()
            updateButtons()
        }
        btnPlay.requestFocus()

        // Ficha enriquecida del proveedor (si responde y trae datos)
        lifecycleScope.launch {
            val info = try {
                Xtream.vodInfo(movie.id)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Si falla, queda la ficha básica con el icono como fondo
                if (movie.icon.isNotBlank()) backdrop.load(movie.icon) { crossfade(true) }
                return@launch
            }
            // The backdrop falls back to the icon when the provider sends none, and stays empty if
            // both are blank.
            val bg = info.backdrop.ifBlank { movie.icon }
            if (bg.isNotBlank()) backdrop.load(bg) { crossfade(true) }
            show(R.id.dPlot, info.plot)
            // Blank parts are dropped before joining, so no separators are doubled. For example,
            // year "2010", genre "" and duration "2h" with no rating give "2010   •   2h".
            val meta = listOf(
                info.year,
                info.genre,
                info.duration,
                if (info.rating.isNotBlank()) getString(R.string.det_rating, info.rating) else "",
            ).filter { it.isNotBlank() }.joinToString("   •   ")
            show(R.id.dMeta, meta)
            show(R.id.dCast, if (info.cast.isNotBlank()) getString(R.string.det_cast, info.cast) else "")
            show(
                R.id.dDirector,
                if (info.director.isNotBlank()) getString(R.string.det_director, info.director) else "",
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Recomputing on resume picks up any position saved while another screen was showing.
        updateButtons()
    }

    /**
     * A blank text hides its view with GONE, so empty metadata takes up no space.
     */
    private fun show(id: Int, text: String) {
        findViewById<TextView>(id).apply {
            setText(text)
            visibility = if (text.isBlank()) View.GONE else View.VISIBLE
        }
    }

    // Continuar solo tiene sentido si la preferencia está on y hay progreso
    private fun updateButtons() {
        val resume = Prefs.resume(this)
        // Progress counts only when the resume preference is on and the stored position is above
        // 0.
        val hasProgress = resume && positions.getLong(url, 0) > 0
        btnPlay.setText(if (hasProgress) R.string.det_continue else R.string.hero_play)
        btnRestart.visibility = if (hasProgress) View.VISIBLE else View.GONE
        btnFav.setText(
            if (Library.isFavorite(this, "vod", movie.id)) R.string.hero_fav_remove else R.string.hero_fav_add,
        )
    }

    /**
     * Restarting clears both the local position and the library progress, so the buttons read Play
     * again on return.
     */
    private fun play(fromStart: Boolean) {
        if (fromStart) {
            positions.edit().remove(url).apply()
            Library.removeProgress(this, "vod", movie.id)
        }
        // Passes a one-item playlist and starts at index 0.
        PlayerActivity.start(this, listOf(Play(url, movie.name, false, meta = movie)), 0)
    }
}
