package com.lorvilio.turbo

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class UpdateOfferTest : AppTest() {
    /**
     * Changes standIn.data in place and does not undo the change.
     */
    private fun version(code: Int, mandatory: Boolean) =
        standIn.data["backend"].asJsonObject["version"].asJsonObject.apply {
            addProperty("code", code); addProperty("name", "3.$code"); addProperty("mandatory", mandatory)
        }

    private fun offer(): Pair<MainActivity, AlertDialog> {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor(what = "update dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return main to ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test fun newerVersionIsOfferedDownloadedAndHandedToInstaller() {
        version(32, false)
        val (main, d) = offer()
        assertTrue("Nova versão 3.32" in texts(d.window!!.decorView))
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(what = "installer") { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val i = shadowOf(main).nextStartedActivity
        // The APK is handed over through a content URI with the package-archive type, plus
        // permission to read it.
        assertEquals("content://com.lorvilio.turbo.files/updates/app.apk" to "application/vnd.android.package-archive", i.data.toString() to i.type)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertTrue(File(main.filesDir, "updates/app.apk").length() > 0)
    }

    @Test fun mandatoryVersionHasNoLaterAndFailedDownloadSaysSo() {
        version(40, true).addProperty("apk", "/nada.txt")
        val (main, d) = offer()
        // A mandatory version hides the Later button and the dialog cannot be dismissed.
        assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        assertFalse(shadowOf(d).isCancelable)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(what = "failure") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == main.getString(R.string.upd_failed) }
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
