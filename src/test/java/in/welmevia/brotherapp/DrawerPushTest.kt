/*
 * Tests the app's push handling and its navigation drawer under Robolectric. Each test runs
 * against a freshly restarted backend replacement. pushService finds the messaging service by
 * resolving the manifest's messaging-event intent, so the tests drive whichever class is
 * registered. One test feeds a data message and inspects the posted notification and the intent it
 * carries. Another delivers a new token and expects the next login to send it to the server. The
 * drawer test taps each menu item in turn, letting the slide animation run between taps, and
 * checks which fragment lands in the container.
 */
package `in`.welmevia.brotherapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.webkit.WebView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import `in`.welmevia.brotherapp.Fragments.Attendence_fragment
import `in`.welmevia.brotherapp.Fragments.CallsList
import `in`.welmevia.brotherapp.Fragments.Conveyence
import `in`.welmevia.brotherapp.Fragments.Home
import `in`.welmevia.brotherapp.Fragments.LeaveFragment
import `in`.welmevia.brotherapp.Fragments.Login
import `in`.welmevia.brotherapp.Fragments.MultiConveyance
import `in`.welmevia.brotherapp.Fragments.WebviewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerPushTest {
    @Before
    fun server() {
        // Restarts the server so that users and rows changed by an earlier test start from the
        // initial data again.
        Backend.fresh()
    }

    /** The push service the manifest registers, started as the Play services app would start it. */
    private fun pushService(): FirebaseMessagingService {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // single() fails the test if the manifest registers no handler for this action, or more
        // than one.
        val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<FirebaseMessagingService>
        // create() runs the service's onCreate, so it is set up before the test calls its
        // callbacks directly.
        return Robolectric.buildService(cls, intent).create().get()
    }

    @Test
    fun messageShowsNotificationThatOpensMainActivityWithData() {
        val msg = RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "New call")
            .addData("body", "WELM1234567 assigned").addData("data1", "C42").addData("data2", "PROF9")
            .addData("data3", "meta").build()
        pushService().onMessageReceived(msg)
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The test expects the service to post under id 1. For any other id getNotification
        // returns null, and the next line fails.
        val n = shadowOf(nm).getNotification(1)
        assertEquals("New call", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("WELM1234567 assigned", n.extras.getString(Notification.EXTRA_TEXT))
        assertNotNull(n.smallIcon) // the platform refuses a notification without one
        // savedIntent is the intent wrapped by the notification's pending intent, which is what a
        // tap would start.
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // data2 arrives as PROF9 but must come out lowercased as prof9, while data1 and data3 pass
        // through unchanged.
        assertEquals(listOf("C42", "prof9", "meta"), listOf("data1", "data2", "data3").map { intent.getStringExtra(it) })
    }

    @Test
    fun newTokenIsSentWithNextLogin() {
        // The token is handed over before the activity exists, so the app must keep it until the
        // login request is built.
        pushService().onNewToken("fcm-token-1")
        val activity = launch()
        activity.type(R.id.username_edt, "ravi")
        activity.type(R.id.pass_edt, "ravi123")
        activity.click(R.id.login_btn)
        waitUntil("calls list") { activity.screen is CallsList }
        // The server fills its users map on its own threads, so the map is read under the server's
        // lock.
        assertEquals("fcm-token-1", synchronized(Backend.server) { Backend.server.users["ravi"]!!["firebaseToken"] })
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        signIn()
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The host draws a frame every 20 ms; each draw moves the sliding drawer on.
        fun slide() = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawer.computeScroll() }
        // Opens the drawer, taps the item, lets the drawer close and returns the fragment shown.
        // The asserts fail if 50 frames are not enough to finish opening or closing.
        fun open(item: Int): Any? {
            activity.openDrawer()
            slide()
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            activity.navigationView.menu.performIdentifierAction(item, 0)
            slide()
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            return activity.screen
        }
        assertTrue(open(R.id.nav_manage) is Home)
        assertTrue(open(R.id.nav_att) is Attendence_fragment)
        assertTrue(open(R.id.nav_camera) is MultiConveyance)
        // With notPushed true, the same nav_camera item must show Conveyence instead of
        // MultiConveyance.
        activity.notPushed = true
        assertTrue(open(R.id.nav_camera) is Conveyence)
        assertTrue(open(R.id.nav_leave) is LeaveFragment)
        val privacy = open(R.id.nav_privacy) as WebviewFragment
        val page = "file:///android_asset/index.html"
        assertEquals(page, shadowOf(privacy.view!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The asset is also read directly, so an empty page cannot pass as loaded.
        assertTrue(activity.assets.open("index.html").reader().readText().isNotBlank())
        assertTrue(open(R.id.nav_send) is Login) // signing out: SignInTest
    }
}
