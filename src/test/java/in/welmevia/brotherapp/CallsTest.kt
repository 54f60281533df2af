/*
 * Robolectric tests of the calls list and the call details against the backend server, with the
 * user signed in before each test. Helpers lay out the RecyclerView by hand so its rows exist as
 * views, copy a call from the server, and open a row's details. The tests drive filters, pull to
 * refresh, accept and reject, starting and ending work with a cost, and the detail buttons. They
 * also cover loading while scrolling, refused answers and a stopped server.
 */
package `in`.welmevia.brotherapp

import android.Manifest
import android.content.Intent
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import `in`.welmevia.brotherapp.Fragments.CallDetails
import `in`.welmevia.brotherapp.Fragments.CallsList
import `in`.welmevia.brotherapp.Fragments.Conveyence
import `in`.welmevia.brotherapp.Fragments.Home
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    lateinit var server: BackendServer

    @Before
    fun start() {
        server = Backend.fresh()
        signIn()
    }

    /** The list's n rows once the last request has answered, laid out in height pixels. */
    private fun MainActivity.rows(n: Int, height: Int = 9000): List<View> {
        // Robolectric does not lay the list out by itself, so it is measured 1080 pixels wide and
        // height pixels tall and laid out here; only the rows that fit become children.
        val rv = screen!!.view!!.findViewById<RecyclerView>(R.id.rv)
        // Waiting for the refresh spinner as well keeps a count from an earlier answer from being
        // taken mid-refresh.
        waitUntil("$n rows") { rv.adapter!!.itemCount == n && !(screen as CallsList).pullToRefresh!!.isRefreshing }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, height)
        return (0 until n).map { rv.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.text(id: Int) = screen!!.view!!.text(id)
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * The copy is taken under the server's monitor, so later server changes do not alter what is
     * asserted; first throws if no call has that number.
     */
    private fun call(tno: String) = synchronized(server) { HashMap(server.calls.first { it["TransactionNo"] == tno }) }

    private fun MainActivity.details(row: View): CallDetails {
        row.performClick()
        waitUntil("call details") { screen is CallDetails && screen!!.view != null }
        return screen as CallDetails
    }

    @Test
    fun listShowsCallsForChosenFilter() {
        val activity = launch()
        val open = activity.rows(3)
        assertEquals(listOf("WELM1234567", "Anita Sharma", "AC Service", "16/12/2026", "10:00 AM", "Flat 302, Sai Krupa Apartments, JP Road, Andheri West, Mumbai 400058"),
            listOf(R.id.tno_txt, R.id.name_txt, R.id.work_txt, R.id.date_txt, R.id.time_txt, R.id.address_txt).map { open[0].text(it) })
        // accept and reject only on open calls not yet accepted; only those rows open no details
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), open.map { it.findViewById<View>(R.id.ll_btn).visibility })
        // The first row shows accept and reject, so tapping the row itself leaves the list in
        // place.
        open[0].performClick()
        assertTrue(activity.screen is CallsList)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        activity.click(R.id.ic_dehaze)
        // The drawer moves only when computeScroll runs, so 40 steps of 20 ms advance 800 ms of
        // main-looper time and move the drawer after each step.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawer.computeScroll() } // the frames drawn
        assertTrue(drawer.isDrawerOpen(Gravity.START))

        // Adds a copy of the first call under a new transaction number; it becomes visible only
        // after a refresh.
        synchronized(server) { server.calls.add(HashMap(server.calls[0]).apply { put("TransactionNo", "WELM7777777") }) }
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called, as a pull would call it.
        val swipe = activity.screen!!.view!!.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals("WELM7777777", activity.rows(4)[3].text(R.id.tno_txt))

        // The top bar opens the filter dialog; item 1 selects WIP, whose list has one row and the
        // title WIP Calls.
        activity.click(R.id.ll_top)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        val wip = activity.rows(1)
        assertEquals("WIP Calls", activity.text(R.id.txt_title))
        assertEquals("WELM4567890", wip[0].text(R.id.tno_txt))
        assertEquals(View.GONE, wip[0].findViewById<View>(R.id.ll_btn).visibility)
        activity.details(wip[0])
        assertEquals("WIP", activity.text(R.id.status_txt))
        assertEquals("End Work", activity.text(R.id.start_btn))
    }

    @Test
    fun acceptOpensDetailsAndRejectLeavesList() {
        // Accepting marks the call Accepted on the server and opens its details; Back shows the
        // same three rows, and rejecting the second row removes it from the list.
        val activity = launch()
        activity.rows(3)[0].tap(R.id.accept)
        waitUntil("call details") { activity.screen is CallDetails && activity.screen!!.view != null }
        assertEquals("Accepted", call("WELM1234567")["BrotherActStatus"])
        assertEquals(listOf("WELM1234567", "Open", "Anita Sharma", "AC Service", "9811122233", "16/12/2026", "10:00 AM", "Start Work"),
            listOf(R.id.tno_txt, R.id.status_txt, R.id.name_txt, R.id.work_txt, R.id.no_txt, R.id.date_txt, R.id.time_txt, R.id.start_btn).map { activity.text(it) })

        activity.onBackPressed()
        val open = activity.rows(3)
        open[1].tap(R.id.reject)
        waitUntil("the rejection") { call("WELM2345678")["BrotherActStatus"] == "Rejected" }
        assertEquals(listOf("WELM1234567", "WELM3456789"), activity.rows(2).map { it.text(R.id.tno_txt) })
    }

    @Test
    fun startAndEndWorkWithCost() {
        val activity = launch()
        // The third row has no accept or reject buttons, so it opens its details directly.
        val details = activity.details(activity.rows(3)[2])
        assertEquals("Start Work", activity.text(R.id.start_btn))
        // no cost: the error dialog, nothing sent
        activity.click(R.id.start_btn)
        // An empty cost shows the error dialog and sends nothing, so the server still has the call
        // as Open.
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Please add cost.", error.findViewById<TextView>(android.R.id.message)!!.text)
        error.dismiss()
        assertEquals("Open", call("WELM3456789")["Status"])

        // Starting with 500 records it as estimatedCost with the status WIP; ending with 750
        // records it as Amount with the status Done and hides the start-work block.
        activity.type(R.id.cost_edt, "500")
        activity.click(R.id.start_btn)
        waitUntil("WIP") { details.status_txt.text == "WIP" }
        assertEquals(listOf("WIP", "Work Started", "500"), call("WELM3456789").let { listOf(it["Status"], it["BrotherActStatus"], it["estimatedCost"]) })
        assertEquals("End Work", activity.text(R.id.start_btn))

        activity.type(R.id.cost_edt, "750")
        activity.click(R.id.start_btn)
        waitUntil("Done") { details.status_txt.text == "Done" }
        assertEquals(listOf("Done", "Completed", "750"), call("WELM3456789").let { listOf(it["Status"], it["BrotherActStatus"], it["Amount"]) })
        assertEquals(View.GONE, details.startwork_ll.visibility)
    }

    @Test
    fun detailsOpenDialerMapWorkLogAndConveyance() {
        synchronized(server) { server.calls[1].keys.removeAll(listOf("latitude", "longitude")) }
        val activity = launch()
        activity.details(activity.rows(3)[2])
        // The number opens the dialer with a tel: URI rather than placing the call.
        activity.click(R.id.no_txt)
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:9833344455", dial.action to dial.dataString)
        activity.click(R.id.gotoloc_btn)
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "geo:19.1176,72.9060?z=17&q=19.1176,72.9060", map.action to map.dataString)

        // The work-log form opens filled with this call's transaction number, and Back returns to
        // the details.
        activity.click(R.id.start_trip)
        waitUntil("the work-log form") { activity.screen is Home && activity.screen!!.view != null }
        assertEquals("WELM3456789", activity.text(R.id.t_no_edt))
        activity.onBackPressed()
        waitUntil("call details") { activity.screen is CallDetails }
        // With the permission already held, conveyance starts the tracking service and stores the
        // transaction number and the call's coordinates as given.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.click(R.id.conveyance_btn)
        waitUntil("the tracking screen") { activity.screen is Conveyence }
        assertEquals(Constants.ACTION.STARTFOREGROUND_ACTION, shadowOf(activity.application).nextStartedService.action)
        assertEquals("WELM3456789", activity.pref.getDefaults(AppUtil.TRANSACTION_NO, activity))
        assertEquals("19.1176" to "72.9060", AppUtil.getLATTITUDE() to AppUtil.getLONGITUDE())

        // a call without coordinates has no "go to location"
        activity.onBackPressed()
        // The first Back closed tracking; this one closes the details and shows the list again.
        activity.onBackPressed()
        activity.rows(3)[1].tap(R.id.accept)
        waitUntil("call details") { activity.screen is CallDetails && activity.screen!!.view != null }
        // Without coordinates the go-to-location button is hidden, yet conveyance still opens
        // tracking.
        assertEquals(View.GONE, activity.screen!!.view!!.findViewById<View>(R.id.gotoloc_btn).visibility)
        activity.click(R.id.conveyance_btn)
        waitUntil("the tracking screen") { activity.screen is Conveyence }
    }

    @Test
    fun scrollWhileLoadingAndFailedAnswersAreHandled() {
        synchronized(server) { repeat(10) { i -> server.calls.add(HashMap(server.calls[0]).apply { put("TransactionNo", "WELM800000$i") }) } }
        val activity = launch()
        activity.rows(13, 600)
        val list = activity.screen as CallsList
        val rv = list.view!!.findViewById<RecyclerView>(R.id.rv)
        // Under the server's monitor the refresh cannot be answered, so the list is scrolled while
        // it loads; afterwards it must still hold exactly thirteen rows.
        synchronized(server) {
            list.getData() // a pull to refresh
            rv.scrollBy(0, 3000)
        }

        val rows = activity.rows(13)
        // A refused accept must hide the progress dialog and stay on the list.
        server.failWith = 500
        rows[0].tap(R.id.accept)
        waitUntil("refused accept") { !activity.progress.isShowing }
        assertTrue(activity.screen is CallsList)

        // With the server stopped, the refresh fails outright, and the spinner must still stop.
        server.stop()
        list.getData()
        waitUntil("spinner stopped") { !list.pullToRefresh!!.isRefreshing }
    }
}
