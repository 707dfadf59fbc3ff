package com.lorvilio.turbo

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SeriesActivityTest : AppTest() {
    private fun open(): SeriesActivity {
        val a = Robolectric.buildActivity(SeriesActivity::class.java, Intent(app, SeriesActivity::class.java)
            .putExtra("id", "301").putExtra("name", "Reino Perdido").putExtra("cover", "${standIn.self}/img/reino_perdido.png")).setup().get()
        // Loading is over once the status view is hidden or shows the load error, so either
        // outcome ends the wait.
        waitFor(what = "episódios") { a.findViewById<View>(R.id.status).visibility == View.GONE || status(a) == a.getString(R.string.load_error) }
        return a
    }

    private fun status(a: SeriesActivity) = a.findViewById<TextView>(R.id.status).text.toString()
    private fun rows(a: SeriesActivity, id: Int) = a.findViewById<RecyclerView>(id)
    private fun play(a: SeriesActivity) = a.findViewById<Button>(R.id.sPlay)
    private fun queued(a: SeriesActivity, ids: List<String>, index: Int) {
        assertEquals(PlayerActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // The queue holds every episode of the series across all seasons as mp4 episode URLs, and
        // index is the picked episode's place in that list.
        assertEquals(ids.map { Xtream.episodeUrl(it, "mp4") }, PlayerQueue.list.map { it.url })
        assertEquals(index, PlayerQueue.index)
    }

    @Test fun seasonsEpisodesPlayAndFavourite() {
        login()
        // A saved position for episode 402 makes its row carry the ✓ mark.
        app.getSharedPreferences("positions", 0).edit().putLong(Xtream.episodeUrl("402", "mp4"), 1000).commit()
        val a = open()
        assertEquals(listOf("Temporada 1", "Temporada 2"), texts(rows(a, R.id.rvSeasons)))
        assertEquals(listOf("1  ·  O Chamado", "✓ 2  ·  A Travessia", "3  ·  O Juramento"), texts(rows(a, R.id.rvEpisodes)))
        assertEquals("Assistir T1 E1", play(a).text)
        rows(a, R.id.rvSeasons).getChildAt(1).performClick()
        waitFor { texts(rows(a, R.id.rvEpisodes)) == listOf("1  ·  A Volta", "2  ·  A Coroa") }
        rows(a, R.id.rvEpisodes).getChildAt(1).performClick()
        // Clicking episode 2 of season 2 queues all five episodes from season 1 onward and starts
        // at index 4.
        queued(a, listOf("401", "402", "403", "404", "405"), 4)
        assertEquals(Saved("episode", "405", "Reino Perdido - A Coroa", "${standIn.self}/img/reino_perdido.png", "mp4", "301"), PlayerQueue.list[4].meta)
        a.findViewById<Button>(R.id.sFav).performClick()
        assertTrue(Library.isFavorite(app, "series", "301"))
        assertEquals(a.getString(R.string.hero_fav_remove), a.findViewById<Button>(R.id.sFav).text)
        a.findViewById<Button>(R.id.sFav).performClick()
        assertFalse(Library.isFavorite(app, "series", "301"))
    }

    @Test fun continuesSavedEpisodeWithSeasonsByNumber() {
        login()
        // Temporada "10" chega antes da "2" e deve ir para o fim.
        val eps = standIn.data["series"].asJsonArray[0].asJsonObject["episodes"].asJsonObject
        // Moving 2 after 10 makes the JSON order 1, 10, 2, and the screen must still sort the
        // seasons as numbers.
        val two = eps.remove("2")
        eps.add("10", JsonParser.parseString("""[{"id": "406", "title": "Fim"}]""")); eps.add("2", two)
        // standIn.data is shared, so the added season is removed in finally, and season 2 stays
        // moved to the end of the object.
        try {
            Library.saveProgress(app, Saved("episode", "404", "Reino Perdido - A Volta", "", "mp4", "301", 1000))
            val a = open()
            assertEquals(listOf("Temporada 1", "Temporada 2", "Temporada 10"), texts(rows(a, R.id.rvSeasons)))
            assertTrue(rows(a, R.id.rvSeasons).getChildAt(1).isSelected)
            // Progress saved on 404, the first episode of season 2, selects that season and turns
            // the button into Continuar.
            assertEquals("Continuar T2 E1", play(a).text)
            play(a).performClick()
            queued(a, listOf("401", "402", "403", "404", "405", "406"), 3)
        } finally { eps.remove("10") }
    }

    @Test fun providerFailureShowsLoadError() {
        // Nothing answers on port 1 of localhost, so the provider requests fail.
        Session.set("http://127.0.0.1:1", "maria", "1234"); Session.save(app)
        assertEquals(app.getString(R.string.load_error), status(open()))
    }
}
