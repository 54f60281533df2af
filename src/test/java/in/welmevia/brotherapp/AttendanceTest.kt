/*
 * Robolectric tests of the attendance screen against the backend server. Each test signs in, opens
 * the screen from the drawer and feeds location fixes through the shadow LocationManager. It then
 * waits for the asynchronous answers and checks the button label, the status text and colour, and
 * the record the server keeps for today. The tests cover marking in then out, a fix at latitude
 * zero, refused answers, and an answer that arrives after the user has left the screen.
 */
package `in`.welmevia.brotherapp

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import `in`.welmevia.brotherapp.Fragments.Attendence_fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    lateinit var server: stubserver.BackendServer

    @Before
    fun server() {
        server = Backend.fresh()
    }

    /**
     * Waits until the first status check has answered: the button reads Login and the progress
     * dialog is gone.
     */
    private fun open(): MainActivity {
        signIn()
        val activity = launch()
        activity.navigationView.menu.performIdentifierAction(R.id.nav_att, 0)
        waitUntil("status") { activity.text(R.id.attendence_btn) == "Login" && !activity.progress.isShowing }
        return activity
    }

    /**
     * Returns null while another screen is shown or the view is not yet made, so waitUntil can
     * poll it without throwing.
     */
    private fun MainActivity.text(id: Int) = (screen as? Attendence_fragment)?.view?.findViewById<TextView>(id)?.text?.toString()

    /** The host gives one fix to the provider the app asked. */
    private fun MainActivity.fix(lat: Double, lon: Double) {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val loc = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() }
        shadowOf(lm).simulateLocation(loc)
    }

    /**
     * The server keys its records by brother id and today's date as dd-MM-yyyy, joined by a bar;
     * the result is null until something is marked that day.
     */
    private fun today() = server.attendance["B001|" + java.text.SimpleDateFormat("dd-MM-yyyy").format(java.util.Date())]

    @Test
    fun marksInThenOut() {
        val activity = open()
        // No permission yet: the app asks for it; the host grants it and answers the request.
        activity.click(R.id.attendence_btn)
        // Without the permission, the click only asks for it; the test then delivers the result
        // itself, with the same request code.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(107, asked.requestCode)
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(107, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.fix(12.5, 77.25)
        waitUntil("marked in") { activity.text(R.id.attendence_btn) == "Logout" }
        assertEquals("Data Posted Successfully.", activity.snackbar())
        assertEquals("In", activity.text(R.id.status_txt))
        val statusView = activity.screen!!.view!!.findViewById<TextView>(R.id.status_txt)
        assertEquals(Color.parseColor("#2E7D32"), statusView.currentTextColor)
        synchronized(server) {
            assertEquals("lat:12.5,long:77.25", today()!!["inLocation"])
            assertEquals(today()!!["inTime"], activity.text(R.id.timein_txt))
        }

        // The permission is now held, so the second click goes straight to the fix and marks out;
        // the button then reads Done for the day and is disabled.
        activity.click(R.id.attendence_btn)
        activity.fix(12.75, 77.5)
        waitUntil("marked out") { activity.text(R.id.attendence_btn) == "Done for the day" }
        assertFalse(activity.screen!!.view!!.findViewById<Button>(R.id.attendence_btn).isEnabled)
        assertEquals("Out", activity.text(R.id.status_txt))
        assertEquals(Color.parseColor("#C62828"), statusView.currentTextColor)
        synchronized(server) {
            assertEquals("lat:12.75,long:77.5", today()!!["outLocation"])
            assertEquals(today()!!["outTime"], activity.text(R.id.timeout_txt))
        }

        // Reopened the same day, the screen shows the day as done.
        val again = launch()
        // A fresh activity learns that the day is done from the server's check alone.
        again.navigationView.menu.performIdentifierAction(R.id.nav_att, 0)
        waitUntil("status Out") { again.text(R.id.status_txt) == "Out" }
        assertEquals("Done for the day", again.text(R.id.attendence_btn))
    }

    @Test
    fun fixAtLatitudeZeroSendsNothing() {
        val activity = open()
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        activity.click(R.id.attendence_btn)
        // Latitude 0.0 counts as no fix: a toast appears, the progress dialog is hidden, the label
        // is unchanged and nothing is recorded.
        activity.fix(0.0, 77.25)
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "no location found" }
        assertFalse(activity.progress.isShowing)
        assertEquals("Login", activity.text(R.id.attendence_btn))
        synchronized(server) { assertNull(today()) }
    }

    @Test
    fun errorAnswersAndAnswersAfterLeavingChangeNothing() {
        // With failWith at 500 the server refuses both the status check and the mark, so the label
        // must stay whatever the refused check left.
        server.failWith = 500
        signIn()
        val activity = launch()
        activity.navigationView.menu.performIdentifierAction(R.id.nav_att, 0)
        waitUntil("refused check") { activity.screen is Attendence_fragment && !activity.progress.isShowing }
        val label = activity.text(R.id.attendence_btn)
        // Empty arrays, as when a request is interrupted, must neither mark anything nor crash.
        activity.onRequestPermissionsResult(107, arrayOf(), intArrayOf()) // an interrupted request
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        activity.click(R.id.attendence_btn)
        activity.fix(12.5, 77.25)
        waitUntil("refused mark") { !activity.progress.isShowing }
        assertEquals(label, activity.text(R.id.attendence_btn))

        // The user goes back before the check answers.
        server.failWith = 0
        // Holding the server's monitor means the check is answered only after Back has left the
        // screen, so the late answer must change nothing.
        synchronized(server) {
            activity.navigationView.menu.performIdentifierAction(R.id.nav_att, 0)
            shadowOf(Looper.getMainLooper()).idle()
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitUntil("late answer") { !activity.progress.isShowing }
        synchronized(server) { assertNull(today()) }
    }
}
