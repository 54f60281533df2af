/*
 * Exercises the work-log form that the Home fragment shows to a signed-in user. The tests post a
 * new order row and update that row in final mode, reached from a call's start trip. They also
 * cover the form's field checks and transaction-number rule, failures that keep the typed values,
 * and the logout link. Each test begins with a fresh server, a stored sign-in and a launched
 * activity. Results are checked in server.orders, copied under the server's lock.
 */
package `in`.welmevia.brotherapp

import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import `in`.welmevia.brotherapp.Fragments.CallsList
import `in`.welmevia.brotherapp.Fragments.Home
import `in`.welmevia.brotherapp.Fragments.Login
import `in`.welmevia.brotherapp.Helper.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.BackendServer

@RunWith(RobolectricTestRunner::class)
class WorkLogTest {
    lateinit var server: BackendServer
    lateinit var activity: MainActivity

    @Before
    fun start() {
        server = Backend.fresh()
        signIn()
        activity = launch()
    }

    /** Opens the form from the drawer's first item; returns its view. */
    private fun openForm(): View {
        activity.navigationView.menu.performIdentifierAction(R.id.nav_manage, 0)
        // Waits for the view as well, because the fragment may be attached before its view is
        // created.
        waitUntil("the work-log form") { activity.screen is Home && activity.screen!!.view != null }
        return activity.screen!!.view!!
    }

    private fun View.texts() = listOf(R.id.t_no_edt, R.id.time_edt, R.id.days_edt, R.id.money_edt).map { findViewById<EditText>(it).text.toString() }
    private fun View.til(id: Int) = findViewById<TextInputLayout>(id)
    /**
     * Copies each row under the lock, so later assertions cannot race with the server threads that
     * append to it.
     */
    private fun rows() = synchronized(server) { server.orders.map { HashMap(it) } }

    /**
     * Leaves the time field empty, so the form posts in days mode.
     */
    private fun post(tno: String, days: String, money: String) {
        activity.type(R.id.t_no_edt, tno)
        activity.type(R.id.days_edt, days)
        activity.type(R.id.money_edt, money)
        activity.click(R.id.post_btn)
    }

    @Test
    fun postAppendsRow() {
        val form = openForm()
        post("WELM4567890", "2", "900")
        waitUntil("the posted row") { activity.screen is CallsList }
        val row = rows().single()
        // time is stored empty because days were given, and the id comes from the stored sign-in.
        assertEquals(listOf("B001", "WELM4567890", "900", "", "2"), listOf("bid", "tno", "money", "time", "days").map { row[it] })
        assertTrue(row["datetime"]!!.isNotEmpty())
        // After a successful post the form clears all four fields.
        assertEquals(listOf("", "", "", ""), form.texts())
        assertEquals("Data Posted Successfully.", activity.snackbar())
    }

    @Test
    fun finalUpdateChangesTheCallsRow() {
        openForm()
        post("WELM4567890", "2", "900")
        waitUntil("the posted row") { activity.screen is CallsList }
        // the WIP call's start trip opens the form in final mode
        activity.click(R.id.ll_top)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        val rv = activity.screen!!.view!!.findViewById<RecyclerView>(R.id.rv)
        waitUntil("the WIP call") { rv.childCount == 1 && (activity.screen as CallsList).list[0].status == "WIP" }
        rv.getChildAt(0).performClick()
        waitUntil("call details") { activity.screen!!.view?.findViewById<View>(R.id.start_trip) != null }
        activity.click(R.id.start_trip)
        waitUntil("the work-log form") { activity.screen is Home && activity.screen!!.view != null }
        val form = activity.screen!!.view!!
        // Final mode shows as a checked switch and a changed money hint, and the transaction
        // number comes in prefilled.
        assertTrue((activity.screen as Home).final_swch.isChecked)
        assertEquals("Actual Money (in Rupees)", form.til(R.id.money_til).hint)
        assertEquals("WELM4567890", form.texts()[0])

        // Switching to hours means the update fills actualTime and leaves actualDays empty.
        form.findViewById<View>(R.id.hr_rb).performClick()
        activity.type(R.id.time_edt, "3")
        activity.type(R.id.money_edt, "1200")
        activity.click(R.id.post_btn)
        waitUntil("the update") { activity.snackbar() == "Data Posted Successfully." }
        val row = rows().single()
        // The first post's money and days stay in place; the update adds the actual values beside
        // them.
        assertEquals(listOf("900", "2", "1200", "3", ""), listOf("money", "days", "actualMoney", "actualTime", "actualDays").map { row[it] })
        assertEquals(listOf("", "", "", ""), form.texts())

        // The server refuses an unknown transaction number and no row is added. The form keeps its
        // values, with time empty because typing days cleared it.
        post("WELM9999999", "1", "50")
        waitUntil("the refusal") { activity.snackbar() == "Data not existed" }
        assertEquals(listOf("WELM9999999", "", "1", "50"), form.texts())
        assertEquals(1, rows().size)
    }

    @Test
    fun checksAndNumberRule() {
        val form = openForm()
        for ((id, text, message) in listOf(
            Triple(0, "", "Please enter transaction number"),
            Triple(R.id.t_no_edt, "WELM123456", "Please enter estimated time"),
            Triple(R.id.days_edt, "2", "Please enter estimated money"))) {
            // An id of 0 means nothing is typed, so the first check sees an empty form.
            if (id != 0) activity.type(id, text)
            activity.click(R.id.post_btn)
            assertEquals(message, activity.snackbar())
        }
        activity.type(R.id.money_edt, "100")
        // Compared with an accepted number such as WELM4567890, each of these is one digit short,
        // one letter short of the prefix, or has a letter among the digits.
        for (bad in listOf("WELM123456", "WEL12345678", "WELM12345X7")) {
            activity.type(R.id.t_no_edt, bad)
            activity.click(R.id.post_btn)
            assertEquals("Please enter valid transaction number", form.til(R.id.t_no_til).error)
        }
        // typing hours clears days and back; the radio shows one of them
        activity.type(R.id.time_edt, "4")
        assertEquals("", form.texts()[2])
        activity.type(R.id.days_edt, "2")
        assertEquals("", form.texts()[1])
        form.findViewById<View>(R.id.hr_rb).performClick()
        assertEquals(View.VISIBLE to View.GONE, form.til(R.id.time_til).visibility to form.til(R.id.days_til).visibility)
        assertTrue(rows().isEmpty())

        // Turning on othrs_swch lifts the number rule, so the error clears and the last bad number
        // is posted as it stands.
        form.findViewById<View>(R.id.othrs_swch).performClick()
        assertNull(form.til(R.id.t_no_til).error)
        activity.click(R.id.post_btn)
        waitUntil("the posted row") { rows().size == 1 }
        assertEquals("WELM12345X7", rows()[0]["tno"])
    }

    @Test
    fun failedPostsKeepTheForm() {
        val form = openForm()
        fun expectKept() {
            // Waits for the progress dialog to close rather than for a message, since each failure
            // path must end with the same text.
            waitUntil("the answer") { !activity.progress.isShowing }
            assertEquals("Error: Data Posting Failed.", activity.snackbar())
            assertEquals(listOf("WELM4567890", "", "2", "900"), form.texts())
        }
        server.failWith = 500
        post("WELM4567890", "2", "900")
        expectKept()
        assertTrue(activity.screen is Home)
        // A stopped server makes the request fail to connect, a different failure from an error
        // status. The form must still be kept.
        server.stop()
        activity.click(R.id.post_btn)
        expectKept()
        // The same failure must keep the form in final mode too.
        form.findViewById<View>(R.id.final_swch).performClick()
        activity.click(R.id.post_btn)
        expectKept()
    }

    @Test
    fun logoutLinkShowsLogin() {
        openForm()
        activity.click(R.id.logout_txt)
        waitUntil("the login screen") { activity.screen is Login }
        // After logout the stored brother token is gone.
        assertNull(activity.pref.getDefaults(AppUtil.BROTHER_TOKEN, activity))
    }
}
