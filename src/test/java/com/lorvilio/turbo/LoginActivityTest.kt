package com.lorvilio.turbo

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : AppTest() {
    private fun tryLogin(user: String, pass: String): LoginActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.user).setText(user)
        a.findViewById<EditText>(R.id.pass).setText(pass)
        a.findViewById<Button>(R.id.btnLogin).performClick()
        waitFor(what = "login answer") { a.findViewById<Button>(R.id.btnLogin).isEnabled }
        return a
    }

    private fun msg(a: LoginActivity) = a.findViewById<TextView>(R.id.msg).text.toString()

    private fun servers(vararg s: String) = standIn.data["backend"].asJsonObject.add("servers", JsonArray().apply { s.forEach(::add) })

    private fun error(res: Int, user: String, pass: String) = assertEquals(app.getString(res), msg(tryLogin(user, pass)))

    @Test fun loginSavesSessionAndOpensMain() {
        val a = tryLogin("maria", "1234")
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
        assertTrue(Session.load(app))
        assertEquals(standIn.self to "maria", Session.base to Session.user)
    }

    @Test fun loginErrorsShowTheirText() {
        error(R.string.fill_all, "maria", " ")
        error(R.string.bad_login, "maria", "errada")
        servers("http://127.0.0.1:1")
        error(R.string.no_server, "maria", "1234")
        servers("http://127.0.0.1:1", "self")
        error(R.string.login_mixed, "maria", "errada")
        servers()
        error(R.string.servers_none, "maria", "1234")
        assertFalse(Session.load(app))
    }

    @Test fun serverListFromSavedCopyElseFallback() {
        servers("http://127.0.0.1:1")
        tryLogin("maria", "1234")
        standIn.data["backend"].asJsonObject.addProperty("fail", true)
        error(R.string.no_server, "maria", "1234") // a cópia salva, não o servidor embutido
        app.getSharedPreferences("remote", 0).edit().clear().commit()
        tryLogin("maria", "1234")
        assertEquals(Config.SERVER_URL, Session.base)
    }
}
