package com.lorvilio.turbo

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DetailsActivityTest : AppTest() {
    private val icon get() = "${standIn.self}/img/missao_resgate.png"
    private val url get() = Xtream.movieUrl("201", "mp4")
    private val positions get() = app.getSharedPreferences("positions", 0)

    private fun open(): DetailsActivity = Robolectric.buildActivity(DetailsActivity::class.java,
        Intent(app, DetailsActivity::class.java).putExtra("id", "201").putExtra("name", "Missão Resgate")
            .putExtra("icon", icon).putExtra("ext", "mp4")).setup().get()

    private fun DetailsActivity.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
    private fun DetailsActivity.click(id: Int) = findViewById<Button>(id).performClick()
    private fun played(a: DetailsActivity) {
        assertEquals(PlayerActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertEquals(listOf(Play(url, "Missão Resgate", false, meta = Saved("vod", "201", "Missão Resgate", icon, "mp4"))), PlayerQueue.list)
        assertEquals(0, PlayerQueue.index)
    }

    @Test fun showsSheetPlaysAndTogglesFavourite() {
        login()
        val a = open()
        waitFor(what = "ficha e imagens") { a.text(R.id.dPlot) != null && listOf(R.id.dPoster, R.id.dBackdrop).all { a.findViewById<ImageView>(it).drawable != null } }
        assertEquals("Um ex-agente volta à ativa para salvar a filha sequestrada.", a.text(R.id.dPlot))
        assertEquals("2019   •   Ação   •   ★ 7.5", a.text(R.id.dMeta))
        assertEquals(a.getString(R.string.hero_play), a.text(R.id.dPlay))
        assertEquals(null, a.text(R.id.dRestart))
        a.click(R.id.dPlay)
        played(a)
        a.click(R.id.dFav)
        assertTrue(Library.isFavorite(app, "vod", "201"))
        assertEquals(a.getString(R.string.hero_fav_remove), a.text(R.id.dFav))
        a.click(R.id.dFav)
        assertFalse(Library.isFavorite(app, "vod", "201"))
        assertEquals(a.getString(R.string.hero_fav_add), a.text(R.id.dFav))
    }

    @Test fun savedPositionContinuesOrRestartsUnlessResumeIsOff() {
        login()
        positions.edit().putLong(url, 2000).commit()
        Library.saveProgress(app, Saved("vod", "201", "Missão Resgate", icon, "mp4", pos = 2000))
        Prefs.setResume(app, false)
        assertEquals(null, open().text(R.id.dRestart))
        Prefs.setResume(app, true)
        val a = open()
        assertEquals(a.getString(R.string.det_continue), a.text(R.id.dPlay))
        a.click(R.id.dRestart)
        assertFalse(positions.contains(url))
        assertTrue(Library.progress(app).isEmpty())
        played(a)
    }

    @Test fun providerFailureKeepsBasicSheet() {
        Session.set("http://127.0.0.1:1", "maria", "1234"); Session.save(app)
        val a = open()
        waitFor(what = "fundo") { a.findViewById<ImageView>(R.id.dBackdrop).drawable != null }
        assertEquals("Missão Resgate", a.text(R.id.dTitle))
        assertEquals(listOf(null, null), listOf(a.text(R.id.dPlot), a.text(R.id.dMeta)))
    }
}
