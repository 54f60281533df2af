/*
 * Prints instead of asserting what a user first sees: the server's port, the fragment that
 * MainActivity puts in its container, and each visible text view. An empty text view shows its
 * hint in parentheses instead of its text.
 */
package `in`.welmevia.brotherapp

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as a user would: the backend replacement runs, MainActivity is launched in
 * Robolectric, and the screen it shows is printed. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val server = Backend.fresh()
        val activity = launch()
        waitUntil("the first screen") { activity.screen?.view != null }
        println("Backend replacement at http://127.0.0.1:${server.port()}/")
        println("MainActivity shows: " + activity.screen!!.javaClass.simpleName)
        fun walk(v: View) {
            // A view that is not visible is skipped together with its whole subtree, because
            // children of a hidden group are not shown either.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) println("  " + v.javaClass.simpleName + ": " + (if (v.text.isEmpty()) "(" + v.hint + ")" else v.text))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.screen!!.view!!)
    }
}
