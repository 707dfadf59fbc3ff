/*
 * Keeps the active login in memory and mirrors it in a private SharedPreferences file. set fills
 * the fields, save writes them, load reads them back and clear empties both. The fields are filled
 * only by set or load, so after a restart load must run before they are read.
 */
package com.lorvilio.turbo

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

/** Login ativo: servidor, usuário e senha, guardados nas preferências. */
object Session {
    var base = ""
        private set
    var user = ""
        private set
    var pass = ""
        private set

    private fun prefs(ctx: Context) = ctx.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun set(server: String, user: String, pass: String) {
        // Whatever Remote.clean returns has any trailing slashes removed.
        base = Remote.clean(server).trimEnd('/')
        this.user = user.trim(); this.pass = pass.trim()
    }

    fun save(ctx: Context) =
        prefs(ctx).edit().putString("base", base).putString("user", user).putString("pass", pass).apply()

    /** Devolve se há login salvo. */
    fun load(ctx: Context): Boolean {
        val p = prefs(ctx)
        base = p.getString("base", "").orEmpty(); user = p.getString("user", "").orEmpty(); pass = p.getString("pass", "").orEmpty()
        // An empty pass still counts as a saved login; only base and user are checked.
        return base.isNotEmpty() && user.isNotEmpty()
    }

    fun clear(ctx: Context) {
        base = ""; user = ""; pass = ""
        prefs(ctx).edit().clear().apply()
    }

    /** Texto da conta em Ajustes: usuário, vencimento e conexões. */
    suspend fun accountInfo(ctx: Context): String = try {
        // Any failure while building the text, other than cancellation, produces set_account_error
        // instead.
        val a = Xtream.account()
        // expires is in seconds and is multiplied by 1000 for Date; a null value uses
        // set_account_noexp.
        val exp = a.expires?.let {
            ctx.getString(R.string.set_account_exp, SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(it * 1000)))
        } ?: ctx.getString(R.string.set_account_noexp)
        // User, expiry and connections are joined with a spaced bullet separator.
        listOf(ctx.getString(R.string.set_account_user, user), exp,
            ctx.getString(R.string.set_account_cons, a.activeCons, a.maxCons)).joinToString("   •   ")
    } catch (e: CancellationException) { throw e } catch (_: Exception) { ctx.getString(R.string.set_account_error) }
}
