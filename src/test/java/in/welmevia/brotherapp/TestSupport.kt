/*
 * Helpers shared by the Robolectric tests: a backend replacement restarted for every test, a
 * polling wait that drives the main looper, and a stored sign-in. Extensions on MainActivity find
 * the fragment in the container and type into it, click it, or read the last snackbar.
 */
package `in`.welmevia.brotherapp

import android.os.Looper
import android.preference.PreferenceManager
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer

/** The backend replacement from stubs/, started afresh on one port for each test. */
object Backend {
    /**
     * Zero until the first start, so the server picks a free port. That port is then reused, so
     * the address handed to the app stays valid for every later test.
     */
    private var port = 0
    lateinit var server: BackendServer

    fun fresh(): BackendServer {
        if (port != 0) server.stop()
        // A new server instance each time makes the data start again from the JSON file.
        server = BackendServer.start(port, "stubs/server/calls.json")
        if (port == 0) {
            port = server.port()
            // The system property is set only once, because later restarts keep the same port.
            System.setProperty("brotherapp.server", "http://127.0.0.1:$port/")
        }
        return server
    }
}

/** Runs the main looper until cond holds, as the app's answers arrive from the server. */
fun waitUntil(what: String, cond: () -> Boolean) {
    // Answers arrive on the server's threads, so the loop alternates between draining the main
    // looper and sleeping. It gives up after ten seconds and names the awaited event in the error.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Stores a signed-in brother as the app does. */
fun signIn(id: String = "B001", name: String = "Ravi Kumar", token: String = "tok-B001") {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("brother_id", id).putString("brother_name", name).putString("brother_token", token).commit()
}

/**
 * setup() takes the activity through create, start and resume until it is visible, so the first
 * screen is already in the container.
 */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

val MainActivity.screen: Fragment? get() = supportFragmentManager.findFragmentById(R.id.container)

fun MainActivity.type(id: Int, text: String) = screen!!.view!!.findViewById<EditText>(id).setText(text)

fun MainActivity.click(id: Int) {
    screen!!.view!!.findViewById<View>(id).performClick()
    // Drains the main looper so that work posted by the click has run before the caller checks
    // anything.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The text of the snackbar shown last, or null. */
fun MainActivity.snackbar(): String? {
    var found: String? = null
    fun walk(v: View) {
        // Every snackbar found overwrites the previous one, so the last one in tree order is
        // returned.
        if (v is Snackbar.SnackbarLayout) found = v.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return found
}
