package com.lorvilio.turbo

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StandIn

/** Base of the tests: one stand-in for the run, the app's state cleared before each test. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before fun cleanState() {
        for ((k, v) in original.entrySet()) standIn.data.add(k, v.deepCopy())
        // Catalog keeps the folder of the first context it saw; each test has its own files.
        for (f in listOf("dir", "app")) Catalog::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        Catalog.clear(); Epg.clear(); Covers.clear(app); Library.clear(app); Session.clear(app)
    }

    /** Logs in as the stand-in's first user, as LoginActivity leaves it. */
    fun login(user: String = "maria", pass: String = "1234") { Session.set(standIn.self, user, pass); Session.save(app) }

    /** Runs the main looper until [cond] holds, failing after [ms]. */
    fun waitFor(ms: Long = 15000, what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Runs [block] in the main thread's coroutines, as the screens do, and waits for its result. */
    fun <T> await(block: suspend () -> T): Result<T> {
        var r: Result<T>? = null
        CoroutineScope(Dispatchers.Main).launch { r = runCatching { block() } }
        waitFor(what = "coroutine") { r != null }
        return r!!
    }

    /** The activity the app started last, created and resumed. */
    inline fun <reified T : Activity> next(from: Activity): T {
        val i: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        check(i.component?.className == T::class.java.name) { "started ${i.component?.className}" }
        return Robolectric.buildActivity(T::class.java, i).setup().get()
    }

    /** Texts of the visible TextViews under [v]. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        val standIn: StandIn by lazy { StandIn().start().also { it.proxy() } }
        private val original by lazy { standIn.data.deepCopy() }
    }
}
