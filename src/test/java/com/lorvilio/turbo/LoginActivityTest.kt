package com.lorvilio.turbo

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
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

    @Test fun loginSavesSessionAndOpensMain() {
        val a = tryLogin("maria", "1234")
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
        assertTrue(Session.load(app))
        assertEquals(standIn.self to "maria", Session.base to Session.user)
    }
}
