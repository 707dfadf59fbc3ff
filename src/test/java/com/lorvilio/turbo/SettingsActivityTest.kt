/*
 * Robolectric tests of SettingsActivity, which shows its options as rows in a LinearLayout. Each
 * helper finds a row by its title string, clicks it and answers the AlertDialog it opens, and the
 * tests then check both the row's shown value and what Prefs, Session, Library or Catalog now
 * hold. The tests cover account info and logout, player options surviving a reopen, the
 * adult-content PIN flow, cache refresh and history clearing.
 */
package com.lorvilio.turbo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingsActivityTest : AppTest() {
    /**
     * Set by open(), and every helper reads its views from the activity opened last.
     */
    private lateinit var a: SettingsActivity

    private fun open() { a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get() }
    /**
     * Throws NoSuchElementException when no row has that title, which fails the test.
     */
    private fun row(res: Int): View = a.findViewById<LinearLayout>(R.id.list).let { l ->
        (0 until l.childCount).map(l::getChildAt).first { it.findViewById<TextView>(R.id.setTitle)?.text == a.getString(res) }
    }
    private fun value(res: Int) = row(res).findViewById<TextView>(R.id.setValue).text.toString()
    /**
     * Idles the main looper first so that a dialog opened by the click is shown before it is
     * taken.
     */
    private fun dialog(): AlertDialog { shadowOf(Looper.getMainLooper()).idle(); return ShadowDialog.getLatestDialog() as AlertDialog }
    private fun ok(d: AlertDialog = dialog()) { d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /** Clica a linha e, com [item], escolhe-o no diálogo; devolve o valor mostrado. */
    private fun click(res: Int, item: Int? = null): String {
        row(res).performClick()
        // Without item, the row click alone must change the value, as it does for on/off rows.
        item?.let { dialog().listView.performItemClick(null, it, 0L) }
        return value(res)
    }
    /** Clica a linha e digita cada PIN no diálogo que se abre. */
    private fun pin(title: Int, vararg pins: String) {
        row(title).performClick()
        // Each PIN goes into the focused EditText of the latest dialog and is confirmed, and a
        // second PIN answers the dialog opened by the first OK.
        for (p in pins) dialog().let { d -> (d.currentFocus as EditText).setText(p); ok(d) }
    }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test fun accountVersionAndLogout() {
        login("joao", "senha")
        Library.toggleFavorite(app, Saved("vod", "201", "Missão Resgate", "", "mp4"))
        open()
        // The account row shows a loading text at first and is filled in once the panel answers.
        waitFor(what = "conta") { value(R.string.set_account_info) != a.getString(R.string.set_account_loading) }
        assertEquals("Usuário: joao   •   Sem vencimento   •   Conexões: 0/1", value(R.string.set_account_info))
        assertEquals("3.1", value(R.string.set_version))
        row(R.string.set_logout).performClick()
        ok()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, i.component?.className)
        // Logout starts the login screen in a fresh task that clears the back stack, and it also
        // wipes the saved session and the favourites.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, i.flags)
        assertFalse(Session.load(app))
        assertTrue(Library.favorites(app).isEmpty())
    }

    @Test fun playerSettingsSavedAndShown() {
        open()
        assertEquals("HLS (.m3u8)", click(R.string.set_format, 1)); assertEquals("m3u8", Prefs.liveFormat(a))
        assertEquals("Desligado", click(R.string.set_group)); assertFalse(Prefs.groupChannels(a))
        assertEquals("4K", click(R.string.set_quality, 0)); assertEquals("4K", Prefs.preferQuality(a))
        assertEquals("Grande", click(R.string.set_buffer, 2)); assertEquals(2, Prefs.buffer(a))
        assertEquals("Esticar", click(R.string.set_resize, 2)); assertEquals(2, Prefs.resize(a))
        assertEquals("Desligado", click(R.string.set_resume)); assertFalse(Prefs.resume(a))
        assertEquals("Ligado (pula a abertura)", click(R.string.set_autoskip)); assertTrue(Prefs.autoSkip(a))
        assertEquals("Desligado", click(R.string.set_autonext)); assertFalse(Prefs.autoNext(a))
        assertEquals("Alfabética (A–Z)", click(R.string.set_sort, 2)); assertEquals(2, Prefs.sort(a))
        row(R.string.set_theme).performClick()
        // Five themes are offered, and choosing index 3 saves 3, which shows as theme_3 after
        // reopening.
        assertEquals(5, dialog().listView.count)
        click(R.string.set_theme, 3); assertEquals(3, Prefs.theme(a))
        // A new activity reads every value back from the stored preferences.
        open()
        assertEquals(listOf("HLS (.m3u8)", "Desligado", "4K", "Grande", "Esticar", "Desligado", a.getString(R.string.theme_3)),
            listOf(R.string.set_format, R.string.set_group, R.string.set_quality, R.string.set_buffer, R.string.set_resize, R.string.set_resume, R.string.set_theme).map(::value))
    }

    @Test fun adultContentAndPinChange() {
        open()
        pin(R.string.set_adult, "12")
        // A two-digit PIN is refused, and adult content stays hidden.
        assertEquals(a.getString(R.string.pin_invalid), toast()); assertTrue(Prefs.hideAdult(a))
        // A valid first PIN both sets the PIN and reveals adult content.
        pin(R.string.set_adult, "1234")
        assertEquals(listOf("Visível", "PIN definido"), listOf(value(R.string.set_adult), value(R.string.set_pin)))
        // Hiding adult content again needs no PIN; only showing it asks for one.
        assertEquals("Oculto", click(R.string.set_adult))
        pin(R.string.set_adult, "0000")
        assertEquals(a.getString(R.string.pin_wrong), toast()); assertTrue(Prefs.hideAdult(a))
        pin(R.string.set_adult, "1234"); assertFalse(Prefs.hideAdult(a))
        pin(R.string.set_pin, "0000")
        assertEquals(a.getString(R.string.pin_wrong), toast())
        // Changing the PIN asks for the current one first and then for the new one.
        pin(R.string.set_pin, "1234", "5678")
        assertEquals(a.getString(R.string.pin_saved), toast()); assertTrue(Prefs.checkPin(a, "5678"))
    }

    @Test fun refreshKeepsRecentAndHomeAndHistoryClears() {
        open()
        val files = listOf("inicio.json", "recentes_vod.json", "itens_vod.json", "cat_vod.json").map { Catalog.file(it)!!.apply { writeText("[]") } }
        val rev = Prefs.revision
        click(R.string.refresh_desc)
        // inicio.json and the recent list survive the refresh, while the item and category caches
        // are deleted and the revision goes up by one.
        assertEquals(listOf(true, true, false, false), files.map { it.exists() })
        assertEquals(rev + 1, Prefs.revision); assertEquals(a.getString(R.string.refreshed), toast())
        val positions = a.getSharedPreferences("positions", 0).apply { edit().putLong("x", 1000).commit() }
        Library.saveProgress(a, Saved("vod", "201", "Missão Resgate", "", "mp4", pos = 1000))
        click(R.string.set_history)
        // Clearing history empties both the positions preferences and the Library progress.
        assertTrue(positions.all.isEmpty()); assertTrue(Library.progress(a).isEmpty())
        assertEquals(a.getString(R.string.set_history_done), toast())
    }
}
