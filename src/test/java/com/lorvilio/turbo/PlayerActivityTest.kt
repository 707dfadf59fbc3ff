/*
 * Robolectric tests that drive PlayerActivity end to end and check what the user would see and
 * what is left stored afterwards. Each test logs in and sets preferences first. It then reaches
 * the player through DetailsActivity, SeriesActivity or a direct PlayerActivity.start call.
 * Assertions cover views, the URI of the player's current media item, toasts, and the "positions"
 * shared preferences. Playback tests move the Robolectric clock forward in 50 ms steps so the
 * player can reach its end. Stored positions and saved progress are seeded before the player
 * opens, because the player reads both at start.
 */
package com.lorvilio.turbo

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class PlayerActivityTest : AppTest() {
    /**
     * The getter reads the preferences again on each access; the assertions on positions.all show
     * resume positions stored here, keyed by stream URL.
     */
    private val positions get() = app.getSharedPreferences("positions", 0)

    /**
     * Opens DetailsActivity for a movie with extension "mp4", clicks play, and passes the details
     * activity to next to get the player that the click launched.
     */
    private fun details(id: String): PlayerActivity {
        val d = Robolectric.buildActivity(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java)
            .putExtra("id", id).putExtra("name", "Missão Resgate").putExtra("ext", "mp4")).setup().get()
        d.findViewById<Button>(R.id.dPlay).performClick()
        return next(d)
    }

    private fun series(): PlayerActivity {
        val s = Robolectric.buildActivity(SeriesActivity::class.java, Intent(app, SeriesActivity::class.java)
            .putExtra("id", "301").putExtra("name", "Reino Perdido")).setup().get()
        // The play button is clicked only once the status view is GONE, which this test takes to
        // mean the episodes have loaded.
        waitFor(what = "episodes") { s.findViewById<View>(R.id.status).visibility == View.GONE }
        s.findViewById<Button>(R.id.sPlay).performClick()
        return next(s)
    }

    /** Canais como a MainActivity os põe na fila: a ESPN agrupada em FHD e HD, SporTV e CNN (sem EPG). */
    private fun live(): PlayerActivity {
        // Live URLs are built with the preferred format; the quality and zapping checks later
        // expect "ts".
        val f = Prefs.liveFormat(app)
        fun ch(id: String, name: String, num: String, q: String = "", qs: List<QualityOption> = emptyList()) =
            Play(Xtream.liveUrl(id, f), name, true, streamId = id, icon = "${standIn.self}/img/$id.png", num = num, quality = q, qualities = qs)
        val espn = listOf(QualityOption("FHD", Xtream.liveUrl("102", f), "102"), QualityOption("HD", Xtream.liveUrl("101", f), "101"))
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Index 0 starts on ESPN, the grouped channel; zapping forward reaches SporTV (index 1)
        // and then CNN Brasil (index 2).
        PlayerActivity.start(a, listOf(ch("102", "ESPN", "01", "FHD   HD", espn), ch("103", "SporTV", "03"), ch("105", "CNN Brasil", "05")), 0)
        return next(a)
    }

    private fun text(p: Activity, id: Int) = p.findViewById<TextView>(id).text.toString()
    private fun shown(p: Activity, id: Int) = p.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The non-null assertions make a test fail at once if there is no player, media item or local
     * configuration.
     */
    private fun source(p: Activity) =
        p.findViewById<StyledPlayerView>(R.id.playerView).player!!.currentMediaItem!!.localConfiguration!!.uri.toString()
    private fun key(p: Activity, code: Int) = p.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    /** Espera com o relógio andando: o ExoPlayer mede o fim do áudio por ele, e o do Robolectric só anda quando mandado. */
    private fun playFor(what: String, cond: () -> Boolean) =
        waitFor(30000, what) { ShadowSystemClock.advanceBy(Duration.ofMillis(50)); cond() }
    private fun toasted(res: Int) = ShadowToast.showedToast(app.getString(res))

    @Test fun movieResumedFromDetailsPlaysToTheEndAndIsCleared() {
        login(); Prefs.setResize(app, 1)
        val url = Xtream.movieUrl("201", "mp4")
        // The stored position 1500 and the matching progress entry make the movie start resumed;
        // once it ends, its position is reset to 0 and the progress list is empty.
        positions.edit().putLong(url, 1500).commit()
        Library.saveProgress(app, Saved("vod", "201", "Missão Resgate", "", "mp4", pos = 1500, dur = 4000))
        val p = details("201")
        assertEquals("Missão Resgate", text(p, R.id.pTitle))
        assertEquals(url, source(p))
        // A resize setting of 1 is expected to show as RESIZE_MODE_ZOOM.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, p.findViewById<StyledPlayerView>(R.id.playerView).resizeMode)
        playFor("end of the movie") { p.isFinishing }
        assertEquals(mapOf(url to 0L), positions.all)
        assertEquals(emptyList<Saved>(), Library.progress(app))
    }

    @Test fun episodesFromSeriesSkipTheIntroAndPlayOn() {
        // With auto-skip on, the intro is skipped without the button, so the toast appears and
        // btnSkip stays hidden.
        login(); Prefs.setAutoSkip(app, true); Prefs.setSkipSeconds(app, 1)
        val p = series()
        assertTrue(text(p, R.id.pTitle).startsWith("Reino Perdido - "))
        assertTrue(toasted(R.string.intro_skipped))
        assertFalse(shown(p, R.id.btnSkip))
        playFor("end of the series") { p.isFinishing }
        assertEquals("Reino Perdido - A Coroa", text(p, R.id.pTitle))
        // Episodes 401 to 405 all play through, and each leaves position 0 under its URL.
        assertEquals((401..405).associate { Xtream.episodeUrl("$it", "mp4") to 0L }, positions.all)
    }

    @Test fun liveChannelShowsItsEpgZapsAndChangesQuality() {
        login()
        val p = live()
        assertTrue(shown(p, R.id.liveBar))
        assertEquals(listOf("01", "ESPN"), listOf(text(p, R.id.lvNum), text(p, R.id.lvName)))
        waitFor(what = "epg") { text(p, R.id.lvNow).isNotEmpty() }
        assertTrue(text(p, R.id.lvNow).startsWith("Agora: ") && text(p, R.id.lvNextProg).startsWith("A seguir: "))
        assertTrue(shown(p, R.id.lvBar))

        p.findViewById<Button>(R.id.lvQual).performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(d.window!!.decorView).contains(app.getString(R.string.lv_quality_title)))
        assertEquals(listOf("FHD", "HD"), (0 until d.listView.count).map { d.listView.adapter.getItem(it) })
        // Item 1 is HD, so the source switches to stream 101.
        d.listView.performItemClick(null, 1, 1L)
        assertEquals(Xtream.liveUrl("101", "ts"), source(p))

        key(p, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("SporTV", text(p, R.id.lvName))
        // SporTV has no quality options, so the quality button is hidden.
        assertFalse(shown(p, R.id.lvQual))
        p.findViewById<Button>(R.id.lvNext).performClick()
        assertEquals(Xtream.liveUrl("105", "ts"), source(p))
        // CNN Brasil has no EPG; once an entry for 105 is cached, the "now" line stays empty.
        waitFor(what = "no epg") { Epg.cached("105") != null }
        assertEquals("", text(p, R.id.lvNow))
        // CHANNEL_UP steps forward and wraps from CNN Brasil, the last channel at index 2, to ESPN
        // at index 0.
        key(p, KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals("ESPN", text(p, R.id.lvName))
        // lvPrev wraps from ESPN back to CNN Brasil, and DPAD_UP then steps back to SporTV.
        p.findViewById<Button>(R.id.lvPrev).performClick()
        key(p, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("SporTV", text(p, R.id.lvName))
    }

    @Test fun guideOpensOnTheProgrammeOnAirAndBackClosesIt() {
        login()
        val p = live()
        p.findViewById<Button>(R.id.lvGuide).performClick()
        assertEquals("ESPN", text(p, R.id.guideChannel))
        val guide = p.findViewById<RecyclerView>(R.id.guideList)
        waitFor(what = "guide") { guide.findFocus() != null }
        val row = guide.findFocus()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.gTag).visibility)
        // The focused row is the tagged on-air programme; a position above 0 shows the list opened
        // on that programme rather than on its first row.
        assertTrue(guide.getChildAdapterPosition(row) > 0)
        p.onBackPressed()
        // The first back press closes only the guide and leaves the player running.
        assertFalse(shown(p, R.id.guideBox) || p.isFinishing)

        // DPAD_UP from ESPN wraps to CNN Brasil, whose guide has no programmes.
        key(p, KeyEvent.KEYCODE_DPAD_UP)
        p.findViewById<Button>(R.id.lvGuide).performClick()
        waitFor(what = "empty guide") { text(p, R.id.guideStatus) == app.getString(R.string.guide_empty) }
        // The first back press closes the guide; the second finishes the player.
        p.onBackPressed()
        p.onBackPressed()
        assertTrue(p.isFinishing)
    }

    @Test fun resumeOffStartsTheEpisodeOverSkippingTheIntro() {
        login(); Prefs.setAutoSkip(app, true); Prefs.setSkipSeconds(app, 1)
        // With resume on, playback starts at 1500 and no skip toast appears; with resume off, the
        // episode starts over and the intro is skipped.
        for (resume in listOf(true, false)) {
            Prefs.setResume(app, resume)
            positions.edit().putLong(Xtream.episodeUrl("405", "mp4"), 1500).commit()
            // A progress entry for episode 405 under series 301 makes the series play button open
            // "A Coroa".
            Library.saveProgress(app, Saved("episode", "405", "Reino Perdido - A Coroa", "", "mp4", "301", 1500, 3000))
            val p = series()
            assertEquals("Reino Perdido - A Coroa", text(p, R.id.pTitle))
            assertEquals(!resume, toasted(R.string.intro_skipped))
            playFor("end") { p.isFinishing }
        }
    }

    @Test fun withAutoNextOffTheNextEpisodeWaitsForItsButton() {
        login(); Prefs.setAutoNext(app, false)
        val p = series()
        // Auto-skip is not enabled in this test, so the skip button is shown instead of a toast.
        assertTrue(shown(p, R.id.btnSkip))
        playFor("next button") { shown(p, R.id.btnNext) }
        p.findViewById<Button>(R.id.btnNext).performClick()
        assertEquals("Reino Perdido - A Travessia", text(p, R.id.pTitle))
        playFor("end") { p.findViewById<StyledPlayerView>(R.id.playerView).player!!.playbackState == Player.STATE_ENDED }
        assertTrue(p.isFinishing)
        // Only 401 and 402 have positions, because playback stops at the end of the second episode
        // instead of moving on.
        assertEquals(setOf(401, 402).map { Xtream.episodeUrl("$it", "mp4") }.toSet(), positions.all.keys)
    }

    /**
     * Stream id 999 must end in the play error toast.
     */
    @Test fun unknownStreamShowsPlayError() {
        login()
        details("999")
        playFor("error") { toasted(R.string.play_error) }
    }
}
