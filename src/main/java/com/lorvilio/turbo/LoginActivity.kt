/*
 * Shows the login screen with the saved theme and a slow pulsing eagle. On submit it checks the
 * credentials against every configured server at once. The first server that accepts them becomes
 * the session, the catalogue and EPG data are reset, and MainActivity replaces this screen.
 * Otherwise the message tells apart rejected credentials, rejections mixed with unreachable
 * servers, and no reachable server.
 */
package com.lorvilio.turbo

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private var eagleAnim: ObjectAnimator? = null
    private fun animateEagle() {
        val eagle = findViewById<ImageView>(R.id.eagle) ?: return
        // The pulse is skipped when system animations are disabled. That setting can only be
        // queried from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()) return
        eagleAnim = ObjectAnimator.ofPropertyValuesHolder(eagle,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f)).apply {
            // At 14 s each way with REVERSE, one full grow-and-shrink cycle lasts 28 s.
            duration = 14000L; repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE; interpolator = AccelerateDecelerateInterpolator(); start()
        }
    }
    /**
     * The animator repeats forever, so it is cancelled here to stop it from running on after the
     * activity is gone.
     */
    override fun onDestroy() { eagleAnim?.cancel(); super.onDestroy() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that the inflated views pick it up.
        setTheme(Prefs.themeRes(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        animateEagle()

        val user = findViewById<EditText>(R.id.user)
        val pass = findViewById<EditText>(R.id.pass)
        val btn  = findViewById<Button>(R.id.btnLogin)
        val msg  = findViewById<TextView>(R.id.msg)

        RunningBorderDrawable.attach(user, pass)

        btn.setOnClickListener {
            if (user.text.isBlank() || pass.text.isBlank()) {
                msg.text = getString(R.string.fill_all); return@setOnClickListener
            }
            val u = user.text.toString(); val p = pass.text.toString()
            // The button stays disabled until every answer has been handled, which blocks
            // overlapping attempts.
            btn.isEnabled = false; msg.text = getString(R.string.connecting)
            lifecycleScope.launch {
                val servers = Remote.load(this@LoginActivity).servers
                var ok: Boolean? = null; var down = 0
                // Testa todos os servidores em paralelo; null = servidor em baixo
                val answers = Channel<Pair<String, Boolean?>>(Channel.UNLIMITED)
                for (server in servers) {
                    lifecycleScope.launch {
                        // CancellationException is rethrown so the lifecycle can cancel the check.
                        // Any other failure becomes null and counts as a server that is down.
                        val r = try { Xtream.check(server, u, p) } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
                        // The channel is unbounded, so trySend does not suspend, even for answers
                        // that arrive after the loop below has stopped.
                        answers.trySend(server to r)
                    }
                }
                // One answer is received per server, in the order they arrive. The loop stops at
                // the first acceptance, and other checks still in progress keep running in the
                // background.
                for (i in 0 until servers.size) {
                    val (server, result) = answers.receive()
                    if (result == true) {
                        ok = true
                        Session.set(server, u, p)
                        break
                    }
                    // A rejection sets ok to false, and a later null does not change it. For
                    // example, the answers false, null, null give ok = false and down = 2, which
                    // shows login_mixed.
                    if (result == false) ok = false
                    if (result == null) down++
                }
                btn.isEnabled = true
                // With no servers the loop never runs and ok stays null. This check comes first so
                // that servers_none is shown instead of no_server.
                if (servers.isEmpty()) {
                    msg.text = getString(R.string.servers_none); return@launch
                }
                when (ok) {
                    true -> {
                        Session.save(this@LoginActivity)
                        Catalog.init(this@LoginActivity); Catalog.clear()
                        Epg.clear()
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java)); finish()
                    }
                    false -> msg.text = getString(if (down > 0) R.string.login_mixed else R.string.bad_login)
                    null -> msg.text = getString(R.string.no_server)
                }
            }
        }
    }
}
