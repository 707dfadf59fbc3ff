/*
 * Builds the settings screen at runtime by appending headers and "title: value" rows, in order, to
 * one vertical list. Each row's click handler reads and writes Prefs, then updates the value view
 * that row() returned for it. Boolean settings flip on click, and list settings go through a
 * single-choice dialog. The parental section chains askPin() dialogs, checking the existing PIN
 * before unhiding content or saving a new PIN. Account info loads off the main thread once every
 * row exists, and logout clears the session and caches before restarting at the login screen.
 */
package com.lorvilio.turbo

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** L'écran Réglages : longue liste alignée à gauche. Les réglages menant à un choix s'affichent « Titre : valeur » (la rangée ouvre un sélecteur). */
class SettingsActivity : AppCompatActivity() {

    /**
     * Container filled by header() and row(); it must be assigned in onCreate before either is
     * called.
     */
    private lateinit var list: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so inflated views use it; the theme row calls
        // recreate(), which runs this line again with the new pick.
        setTheme(Prefs.themeRes(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        Catalog.init(this)
        list = findViewById(R.id.list)
        Session.load(this)

        // Compte
        header(R.string.set_account)
        // Display-only row with an empty handler; loadAccount fills its returned value view at the
        // end of onCreate.
        val accountValue = row(getString(R.string.set_account_info), getString(R.string.set_account_loading)) { } // « chargement des infos du compte… »
        row(getString(R.string.set_logout), getString(R.string.set_logout_value)) {
            AlertDialog.Builder(this).setMessage(R.string.set_logout_confirm)
                .setPositiveButton(R.string.set_logout) { _, _ -> logout() }.setNegativeButton(R.string.cancel, null).show()
        }

        // Lecteur
        header(R.string.set_player)
        val fmts = arrayOf(getString(R.string.set_format_ts), getString(R.string.set_format_hls))
        // A lambda, so the stored format is re-read on each call; any value other than "m3u8" maps
        // to index 0, the TS label.
        val fmtIdx = { if (Prefs.liveFormat(this) == "m3u8") 1 else 0 } // ressort le format IPTV de référence
        row(getString(R.string.set_format), fmts[fmtIdx()]) { v ->
            choice(R.string.set_format, fmts, fmtIdx()) { i ->
                Prefs.setLiveFormat(this, if (i == 1) "m3u8" else "ts")
                v.text = fmts[i]
            }
        }
        // Regrouper les chaînes IPTV par catégorie
        row(getString(R.string.set_group), groupText(Prefs.groupChannels(this))) { v ->
            val now = !Prefs.groupChannels(this); Prefs.setGroupChannels(this, now); v.text = groupText(now)
        }
        // Résolution préférée
        val qualities = Quality.ORDER.toTypedArray()
        // Shows the raw stored string; if it is not in Quality.ORDER, indexOf returns -1 and the
        // dialog opens with nothing checked.
        row(getString(R.string.set_quality), Prefs.preferQuality(this)) { v ->
            choice(R.string.set_quality, qualities, qualities.indexOf(Prefs.preferQuality(this))) { i ->
                Prefs.setPreferQuality(this, qualities[i])
                v.text = qualities[i]
            }
        }
        val bufs = arrayOf(getString(R.string.set_buffer_small), getString(R.string.set_buffer_normal), getString(R.string.set_buffer_large))
        // coerceIn keeps the label lookup within the three entries, so a stored 5 shows bufs[2]
        // instead of throwing.
        row(getString(R.string.set_buffer), bufs[Prefs.buffer(this).coerceIn(0, 2)]) { v ->
            choice(R.string.set_buffer, bufs, Prefs.buffer(this)) { i -> Prefs.setBuffer(this, i); v.text = bufs[i] }
        }
        val resize = arrayOf(getString(R.string.set_resize_fit), getString(R.string.set_resize_zoom), getString(R.string.set_resize_fill))
        row(getString(R.string.set_resize), resize[Prefs.resize(this).coerceIn(0, 2)]) { v ->
            choice(R.string.set_resize, resize, Prefs.resize(this)) { i -> Prefs.setResize(this, i); v.text = resize[i] }
        }
        row(getString(R.string.set_resume), onOff(Prefs.resume(this))) { v ->
            val now = !Prefs.resume(this); Prefs.setResume(this, now); v.text = onOff(now)
        }
        row(getString(R.string.set_autoskip), autoSkipText(Prefs.autoSkip(this))) { v ->
            val now = !Prefs.autoSkip(this); Prefs.setAutoSkip(this, now); v.text = autoSkipText(now)
        }
        row(getString(R.string.set_autonext), onOff(Prefs.autoNext(this))) { v ->
            val now = !Prefs.autoNext(this); Prefs.setAutoNext(this, now); v.text = onOff(now)
        }

        // Apparence
        header(R.string.set_look)
        val themes = arrayOf(getString(R.string.theme_0), getString(R.string.theme_1), getString(R.string.theme_2), getString(R.string.theme_3), getString(R.string.theme_4))
        // The value text is not updated here because recreate() rebuilds the whole screen from the
        // new preference.
        row(getString(R.string.set_theme), themes[Prefs.theme(this).coerceIn(0, 4)]) { choice(R.string.set_theme, themes, Prefs.theme(this)) { i -> Prefs.setTheme(this, i); recreate() } }

        // Contrôle parental (PIN de 4 chiffres)
        header(R.string.set_parental)
        // Declared before the adult row so that row's closure can relabel the PIN row when it
        // creates a first PIN; it is assigned when the PIN row is built.
        var pinValue: TextView? = null // référence déclarée d'abord pour la recharger après un changement de PIN
        // Afficher le contenu adulte demande le PIN s'il existe, sinon le fait créer.
        row(getString(R.string.set_adult), adultText(Prefs.hideAdult(this))) { v ->
            if (Prefs.hideAdult(this)) {
                // Unhiding needs the correct existing PIN; a wrong entry leaves content hidden and
                // only shows a toast.
                if (Prefs.hasPin(this)) {
                    askPin(R.string.pin_enter) { if (Prefs.checkPin(this, it)) { Prefs.setHideAdult(this, false); v.text = adultText(false) } else toast(R.string.pin_wrong) }
                } else {
                    // The entered text becomes the PIN only at exactly 4 characters; the input
                    // filter caps length at 4, so shorter entries are rejected. On success content
                    // is unhidden and both rows are relabelled.
                    askPin(R.string.pin_create) { if (it.length == 4) { Prefs.setPin(this, it); Prefs.setHideAdult(this, false); v.text = adultText(false); pinValue?.let { t -> t.text = getString(R.string.set_pin_set) } } else toast(R.string.pin_invalid) }
                }
            } else { Prefs.setHideAdult(this, true); v.text = adultText(true) } // masquer le contenu adulte = sans PIN
        }
        // change the PIN from this row (recreate/change existing PIN with old-PIN verification)
        pinValue = row(getString(R.string.set_pin), getString(if (Prefs.hasPin(this)) R.string.set_pin_set else R.string.set_pin_none)) { v ->
            fun askNew() = askPin(R.string.pin_create) { if (it.length == 4) { Prefs.setPin(this, it); toast(R.string.pin_saved); v.text = getString(R.string.set_pin_set) } else toast(R.string.pin_invalid) }
            // With a PIN set, the current PIN must pass checkPin before askNew opens a second
            // dialog; without one, askNew opens directly.
            if (Prefs.hasPin(this)) askPin(R.string.pin_current) { if (Prefs.checkPin(this, it)) askNew() else toast(R.string.pin_wrong) } else askNew()
        }

        // Contenu
        header(R.string.set_content)
        val sorts = arrayOf(getString(R.string.set_sort_recent), getString(R.string.set_sort_server), getString(R.string.set_sort_az))
        row(getString(R.string.set_sort), sorts[Prefs.sort(this).coerceIn(0, 2)]) { v ->
            choice(R.string.set_sort, sorts, Prefs.sort(this)) { i ->
                Prefs.setSort(this, i); v.text = sorts[i]
            }
        }
        // Drops cached catalog and guide data but keeps the session, unlike logout.
        row(getString(R.string.refresh_desc), getString(R.string.set_refresh_value)) { Catalog.clear(true); Epg.clear(); Prefs.touch(); toast(R.string.refreshed) }
        row(getString(R.string.set_history), getString(R.string.set_history_value)) {
            // Wipes the whole "positions" preferences file, then the progress stored in Library.
            getSharedPreferences("positions", MODE_PRIVATE).edit().clear().apply()
            Library.clearProgress(this)
            toast(R.string.set_history_done)
        }

        // À propos
        header(R.string.set_about)
        // versionName can be null, and any lookup exception also yields an empty string, so the
        // row still renders.
        val ver = try { packageManager.getPackageInfo(packageName, 0).versionName ?: "" } catch (_: Exception) { "" }
        row(getString(R.string.set_version), ver) { }
        loadAccount(accountValue)
    }

    private fun loadAccount(value: TextView) {
        // The coroutine is tied to the activity lifecycle; withContext runs the fetch on IO and
        // resumes on the main thread to set the text.
        lifecycleScope.launch {
            // nom, validité, formats…
            value.text = withContext(Dispatchers.IO) { Session.accountInfo(this@SettingsActivity) }
        }
    }

    private fun logout() {
        Session.clear(this)
        Catalog.clear(); Epg.clear(); Library.clear(this)
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to settings after
        // logout.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    private fun onOff(on: Boolean) = getString(if (on) R.string.on else R.string.off)

    /**
     * Like autoSkipText, it reuses the shared "off" label and differs from onOff only in its "on"
     * text.
     */
    private fun groupText(on: Boolean) = getString(if (on) R.string.set_group_on else R.string.off)

    private fun autoSkipText(on: Boolean) = getString(if (on) R.string.set_autoskip_on else R.string.off)

    private fun adultText(hidden: Boolean) = getString(if (hidden) R.string.set_adult_on else R.string.set_adult_off)

    private fun toast(res: Int) = Toast.makeText(this, res, Toast.LENGTH_SHORT).show()

    private fun header(res: Int) {
        // Inflated against list with attachToRoot false so the list's layout params apply, then
        // added explicitly.
        val tv = LayoutInflater.from(this).inflate(R.layout.item_setting_header, list, false) as TextView
        tv.setText(res); list.addView(tv)
    }

    /** Rangée « Titre : valeur » (alignée à gauche) ; le clic ouvre le réglage. Renvoie la vue valeur pour la mettre à jour. */
    private fun row(title: String, value: String, onClick: (TextView) -> Unit): TextView {
        val v = LayoutInflater.from(this).inflate(R.layout.item_setting, list, false)
        v.findViewById<TextView>(R.id.setTitle).text = title
        val vv = v.findViewById<TextView>(R.id.setValue)
        vv.text = value
        // Passing the value view lets each handler update only its own row.
        v.setOnClickListener { onClick(vv) }
        list.addView(v)
        return vv
    }

    private fun choice(title: Int, options: Array<String>, current: Int, onPick: (Int) -> Unit) {
        // Picking an item dismisses the dialog and reports the index, so there is no OK button;
        // Cancel leaves the setting unchanged.
        AlertDialog.Builder(this).setTitle(title)
            .setSingleChoiceItems(options, current) { d, i -> d.dismiss(); onPick(i) }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun askPin(title: Int, onOk: (String) -> Unit) {
        val input = EditText(this).apply {
            // Numeric, masked input.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf(InputFilter.LengthFilter(4))
            setHint(R.string.pin_hint)
        }
        // Converts 20dp to pixels, e.g. density 2.0 gives 40px side padding and 20px top padding.
        val pad = (20 * resources.displayMetrics.density).toInt()
        val box = FrameLayout(this).apply { setPadding(pad, pad / 2, pad, 0); addView(input) }
        AlertDialog.Builder(this).setTitle(title).setView(box)
            .setPositiveButton(R.string.ok) { _, _ -> onOk(input.text.toString()) }
            .setNegativeButton(R.string.cancel, null).show()
        // Focus is requested after show() so typing goes straight into the PIN field.
        input.requestFocus()
    }

}
