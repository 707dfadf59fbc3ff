/*
 * The README's start: runs the stand-in (stubs/StandIn.kt) and the app's launcher activity under
 * Robolectric against it, logs in as a new user would, waits for the main screen, prints its
 * visible texts and saves a picture of it to target/start.png.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lorvilio.turbo.LoginActivity
import com.lorvilio.turbo.MainActivity
import com.lorvilio.turbo.R
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class StartApp {
    /**
     * Polls up to secs×20 times, 50 ms apart, running queued main-looper work before each check,
     * and gives up silently when time runs out.
     */
    private fun idleUntil(secs: Int, cond: () -> Boolean) {
        repeat(secs * 20) { shadowOf(Looper.getMainLooper()).idle(); if (cond()) return; Thread.sleep(50) }
    }

    /**
     * Returns a depth-first list of the non-blank texts of visible TextViews, Buttons included,
     * and a hidden group hides its whole subtree.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun run() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The intent the launcher started is used as it is to build LoginActivity.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // -Duser and -Dpass override the default credentials.
        login.findViewById<EditText>(R.id.user).setText(System.getProperty("user", "maria"))
        login.findViewById<EditText>(R.id.pass).setText(System.getProperty("pass", "1234"))
        login.findViewById<Button>(R.id.btnLogin).performClick()
        // Login counts as done when the activity finishes, and the wait lasts 20 s at most.
        idleUntil(20) { login.isFinishing }
        println("Login: " + texts(login.window.decorView).joinToString(" | "))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity ?: error("sem tela principal"))
            .setup().get()
        // The condition is never true, so this always idles the full 10 s while the main screen
        // loads.
        idleUntil(10) { false }
        val root = main.window.decorView
        println("Tela principal: " + texts(root).joinToString(" | "))
        // Drawing needs a laid-out root, whose size comes from the 960×540 dp landscape
        // qualifiers.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The target folder must already exist, or opening the file throws.
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Imagem: target/start.png")
    }
}

fun main() {
    val standIn = StandIn().start().also { it.proxy() }
    println("StandIn em ${standIn.self}")
    val r = JUnitCore.runClasses(StartApp::class.java)
    r.failures.forEach { println(it.trace) }
    standIn.stop()
    // The exit code is 1 when the run had failures.
    exitProcess(if (r.wasSuccessful()) 0 else 1)
}
