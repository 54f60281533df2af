/*
 * Robolectric tests of the conveyance form, the tracking screen and the foreground tracking
 * service, run against the backend server and the app's Room database. The service is built and
 * driven by hand from the intents the activity starts. Fixes come through the shadow
 * LocationManager, and the running-service list is set to match. The tests trace a tracked trip
 * from start to post, a public-transport trip posted at once, the form's checks in order, a trip
 * left unposted in the database, and the service's worker thread.
 */
package `in`.welmevia.brotherapp

import android.app.ActivityManager
import android.app.Notification
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import `in`.welmevia.brotherapp.Dao.LocModel
import `in`.welmevia.brotherapp.Dao.RoomDb
import `in`.welmevia.brotherapp.Fragments.CallsList
import `in`.welmevia.brotherapp.Fragments.Conveyence
import `in`.welmevia.brotherapp.Fragments.MultiConveyance
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.Constants
import `in`.welmevia.brotherapp.Service.ForegroundService
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConveyanceTest {
    /**
     * Looked up on each use, so it follows the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val fine = "android.permission.ACCESS_FINE_LOCATION"

    @Before
    fun setUp() {
        Backend.fresh()
        RoomDb.destroyInstance()
        signIn()
    }

    /**
     * The nav_camera item opens the conveyance form; idling runs the queued fragment transaction.
     */
    private fun MainActivity.drawerConveyance() {
        navigationView.menu.performIdentifierAction(R.id.nav_camera, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.text(id: Int) = screen!!.view!!.findViewById<TextView>(id).text.toString()

    /**
     * The posted conveyanceType is the position plus one: position 0 is the tracked trip, sent as
     * 1, and position 1 is sent as 2.
     */
    private fun MainActivity.select(position: Int) {
        (screen as MultiConveyance).spn.setSelection(position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The host lists the tracking service as running (or not), as getRunningServices would. */
    private fun running(on: Boolean) = shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(
        if (on) listOf(ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, ForegroundService::class.java) }) else listOf())

    /** A GPS fix as the host gives it, s seconds into the trip. */
    private fun fix(lat: Double, s: Long) = shadowOf(app.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 77.0; elapsedRealtimeNanos = s * 1_000_000_000 })

    /** Runs a query off the main thread, as Room requires. */
    private fun <T> db(q: () -> T): T {
        // join waits for the query, so r is set before it is read.
        var r: T? = null
        Thread { r = q() }.apply { start(); join() }
        return r!!
    }

    /**
     * Waits for the completion dialog, checks its message, confirms it, and waits for the calls
     * list that follows.
     */
    private fun MainActivity.confirm(message: String) {
        waitUntil("dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(message, d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("calls") { screen is CallsList }
    }

    @Test
    fun trackedTripShowsDistanceAndFareAndIsPosted() {
        // The permission is granted first, so posting starts tracking without asking.
        shadowOf(app).grantPermissions(fine)
        val a = launch()
        a.drawerConveyance()
        a.type(R.id.t_no_edt, "WELM1234567")
        a.type(R.id.cluster_edt, "C7")
        a.type(R.id.remarks_edt, "site visit")
        a.click(R.id.post_btn)
        assertTrue(a.screen is Conveyence)
        // Robolectric does not start services itself, so the service is built from the intent the
        // activity started and its command is run here.
        val service = Robolectric.buildService(ForegroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        running(true)
        val sh = shadowOf(service.get())
        assertEquals(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, sh.lastForegroundNotificationId)
        assertEquals("Tracking your conveyance", sh.lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Out and back, 1.106 km each way: the legs are summed, the ends are the same place.
        fix(12.0, 0)
        // Each fix adds one stored point; the distance is a sum of legs, so returning to the start
        // doubles it rather than bringing it back to nothing.
        fix(12.01, 10)
        waitUntil("first leg") { a.text(R.id.kms_txt) == "1.1 Km" }
        fix(12.0, 20)
        waitUntil("both legs") { a.text(R.id.kms_txt) == "2.2 Km" }
        // A distance of 2.2124 km shows as 2.2 Km and ₹ 6.6, and pref d keeps it to two places as
        // 2.21.
        assertEquals("\u20B9 6.6", a.text(R.id.rupee_txt))
        assertEquals("2.21", a.pref.getDefaults("d", a))
        assertEquals(3, db { a.db.daoAccess().getAll().size })

        // Back leaves tracking running; the meter bar appears on the other screen and reopens
        // tracking with the same distance.
        a.onBackPressed()
        val meter = a.findViewById<View>(R.id.ll_meter)
        waitUntil("meter bar") { meter.visibility == View.VISIBLE && a.screen !is Conveyence }
        meter.performClick()
        waitUntil("reopened") { a.screen is Conveyence && a.text(R.id.kms_txt) == "2.2 Km" }
        assertEquals(View.GONE, meter.visibility)

        // Stop sends STOPFOREGROUND_ACTION; the service stops itself and the button turns to Post
        // Data.
        a.click(R.id.stop_trip_btn)
        val stop = shadowOf(app).nextStartedService
        assertEquals(Constants.ACTION.STOPFOREGROUND_ACTION, stop.action)
        service.withIntent(stop).startCommand(0, 2)
        assertTrue(sh.isStoppedBySelf)
        running(false)
        service.destroy()
        assertEquals("Post Data", a.text(R.id.stop_trip_btn))

        val cm = app.getSystemService(ConnectivityManager::class.java)
        val net = cm.activeNetworkInfo
        // With no active network, the post is refused with a snackbar and nothing reaches the
        // server.
        shadowOf(cm).setActiveNetworkInfo(null)
        a.click(R.id.stop_trip_btn)
        assertEquals("Please check your network connection", a.snackbar())
        assertTrue(Backend.server.trips.isEmpty())
        shadowOf(cm).setActiveNetworkInfo(net)
        a.click(R.id.stop_trip_btn)
        // The dialog and the posted kms carry the unrounded distance, not the shown 2.2.
        a.confirm("You have completed 2.212446533203125 kilometers.")
        val trip = synchronized(Backend.server) { Backend.server.trips.single() }
        assertEquals(listOf("WELM1234567", "1", "C7", "site visit", "2.212446533203125"),
            listOf("transactionNo", "conveyanceType", "clusterId", "remarks", "kms").map { trip[it] })
        // latLng holds one JSON entry per stored point, and a posted trip empties the point table.
        assertEquals(3, JSONArray(trip["latLng"]).length())
        assertEquals(0, db { a.db.daoAccess().getAll().size })
    }

    @Test
    fun publicTransportTripIsPostedAtOnce() {
        // A non-tracked type posts at once with an empty kms and starts no service.
        val a = launch()
        a.drawerConveyance()
        a.select(1)
        a.type(R.id.t_no_edt, "WELM2345678")
        a.type(R.id.cluster_edt, "C7")
        a.type(R.id.money_edt, "120")
        a.type(R.id.from_edt, "Office")
        a.type(R.id.to_edt, "Site")
        a.click(R.id.post_btn)
        a.confirm("You have completed 0 kilometers.")
        val trip = synchronized(Backend.server) { Backend.server.trips.single() }
        assertEquals(listOf("WELM2345678", "2", "120", "Office", "Site", "C7", ""),
            listOf("transactionNo", "conveyanceType", "amount", "from", "to", "clusterId", "kms").map { trip[it] })
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun formChecksEachFieldInTurnAndAsksForLocationPermission() {
        val a = launch()
        // Each click reports the first missing field, in order: transaction number or remarks,
        // then cluster id, then for position 3 the money, from and to; nothing is posted
        // meanwhile.
        a.drawerConveyance()
        fun check(message: String) {
            a.click(R.id.post_btn)
            assertEquals(message, a.snackbar())
        }
        check("Please add either transaction number or remarks")
        a.type(R.id.remarks_edt, "late call")
        check("Please add cluster id")
        a.type(R.id.cluster_edt, "C7")
        a.select(3)
        check("Please add the money you have spent")
        a.type(R.id.money_edt, "80")
        check("Please enter from loaction")
        a.type(R.id.from_edt, "Office")
        check("Please enter to location")
        assertTrue(Backend.server.trips.isEmpty())

        // Back on the tracked type, posting asks only for fine location and starts nothing until a
        // granted result arrives; an empty, interrupted result starts nothing.
        a.select(0)
        a.click(R.id.post_btn)
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(fine), asked.requestedPermissions.toList())
        assertNull(shadowOf(app).nextStartedService)
        a.onRequestPermissionsResult(asked.requestCode, arrayOf(), intArrayOf()) // an interrupted request
        assertNull(shadowOf(app).nextStartedService)
        shadowOf(app).grantPermissions(fine)
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Constants.ACTION.STARTFOREGROUND_ACTION, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun storedPointsOfAnUnpostedTripAreSummedLegByLeg() {
        // Three points stored before launch form a trip the app finds unposted; the shown 2.2 can
        // only come from adding both legs.
        val points = listOf(12.0 to 77.0, 12.01 to 77.0, 12.01 to 77.01)
        db {
            val dao = RoomDb.getAppDatabase(app).daoAccess()
            for ((lat, lon) in points) dao.insertOnlySingleLoc(LocModel().apply { lattitude = lat; longitude = lon })
        }
        val a = launch()
        waitUntil("trip found unposted") { a.notPushed }
        a.drawerConveyance()
        // 1.106 km north then 1.089 km east; first to last is 1.55 km
        waitUntil("sum") { a.text(R.id.kms_txt) == "2.2 Km" }
        assertEquals("\u20B9 6.6", a.text(R.id.rupee_txt))
        assertEquals("Post Data", a.text(R.id.stop_trip_btn))
    }

    @Test
    fun serviceKeepsOneWorkerAndSurvivesARestartWithoutIntent() {
        // Counts the live threads that carry the worker name, to compare before and after.
        fun workers() = Thread.getAllStackTraces().keys.count { it.name == AppUtil.WORKER_THREAD_NAME && it.isAlive }
        val before = workers()
        val service: Service = Robolectric.buildService(ForegroundService::class.java).create().get()
        // the system recreates a killed sticky service with no intent
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        // After the restart without an intent, a normal start must leave exactly one new worker
        // thread alive.
        service.onStartCommand(Intent(Constants.ACTION.PLAY_ACTION), 0, 2)
        assertEquals(before + 1, workers())
        service.onDestroy()
    }
}
