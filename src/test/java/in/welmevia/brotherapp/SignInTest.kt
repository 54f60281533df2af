/*
 * Covers login, registration, password reset and sign-out end to end. Each test types into the
 * fragment in the container, clicks a button and waits for the screen to change. It then checks
 * the snackbar, the default shared preferences where the app keeps its user, and the user rows on
 * the server. The validation test relies on every refusal being shown without a request, which the
 * closed progress dialog stands for.
 */
package `in`.welmevia.brotherapp

import android.content.Intent
import android.preference.PreferenceManager
import `in`.welmevia.brotherapp.Fragments.CallsList
import `in`.welmevia.brotherapp.Fragments.ForgotPassword
import `in`.welmevia.brotherapp.Fragments.Home
import `in`.welmevia.brotherapp.Fragments.Login
import `in`.welmevia.brotherapp.Fragments.Register
import `in`.welmevia.brotherapp.Notification.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.BackendServer

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    lateinit var server: BackendServer

    @Before
    fun server() {
        server = Backend.fresh()
    }

    /**
     * Returns null for an absent key, which the sign-out and refusal checks rely on.
     */
    private fun stored(key: String) =
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null)

    /**
     * Copies the row under the server's lock so that later assertions do not read a map the server
     * threads may be changing.
     */
    private fun user(name: String) = synchronized(server) { server.users[name]?.let { HashMap(it) } }

    /** Types into the shown screen's fields (pairs of id, text) and clicks button. */
    private fun MainActivity.fill(button: Int, vararg fields: Pair<Int, String>) {
        // Fields are typed in the order given. click idles the main looper, so anything the button
        // posts has run by the time this returns.
        for ((id, text) in fields) type(id, text)
        click(button)
    }

    private fun MainActivity.login(name: String, pass: String) =
        fill(R.id.login_btn, R.id.username_edt to name, R.id.pass_edt to pass)

    @Test
    fun loginStoresUserAndShowsCalls() {
        val activity = launch()
        activity.login("ravi", "ravi123")
        waitUntil("calls list") { activity.screen is CallsList }
        assertEquals("Login successful", activity.snackbar())
        // Login must store all four values, including the token the server issued.
        assertEquals(listOf("B001", "Ravi Kumar", "9876543210", "tok-B001"),
            listOf("brother_id", "brother_name", "brother_no", "brother_token").map { stored(it) })
    }

    @Test
    fun registerStoresNewUserAndShowsCalls() {
        // The host hands the app its Firebase token, which register sends.
        Robolectric.buildService(FirebaseMessagingService::class.java, Intent()).create().get().onNewToken("fcm-new")
        val activity = launch()
        activity.click(R.id.register_btn)
        assertTrue(activity.screen is Register)
        // The Register screen reuses the register_btn id for its submit button.
        activity.fill(R.id.register_btn, R.id.username_edt to "asha", R.id.pass_edt to "pw1", R.id.c_pass_edt to "pw1")
        waitUntil("calls list") { activity.screen is CallsList }
        assertEquals("Registered successfully", activity.snackbar())
        val u = user("asha")!!
        assertEquals(listOf("pw1", "fcm-new"), listOf(u["password"], u["firebaseToken"]))
        // The id and token come from the row the server created, so they are read back from it
        // instead of being fixed in the test.
        assertEquals(u["brotherId"], stored("brother_id"))
        assertEquals(u["tockenNo"], stored("brother_token"))
    }

    @Test
    fun registerLeadsToLoginAndWorksBeforeAnyPushToken() {
        val activity = launch()
        activity.click(R.id.register_btn)
        // On the Register screen, login_btn leads back to Login.
        activity.click(R.id.login_btn)
        assertTrue(activity.screen is Login)
        activity.click(R.id.register_btn)
        activity.fill(R.id.register_btn, R.id.username_edt to "asha", R.id.pass_edt to "pw1", R.id.c_pass_edt to "pw1")
        waitUntil("calls list") { activity.screen is CallsList }
        // With no token ever delivered, registering still succeeds and sends an empty string.
        assertEquals("", user("asha")!!["firebaseToken"])
    }

    @Test
    fun forgotPasswordSavesItAndShowsHome() {
        val activity = launch()
        activity.click(R.id.forgot_btn)
        activity.click(R.id.back)
        assertTrue(activity.screen is Login)
        activity.click(R.id.forgot_btn)
        assertTrue(activity.screen is ForgotPassword)
        // The reset screen's submit button also has the register_btn id.
        activity.fill(R.id.register_btn, R.id.username_edt to "ravi", R.id.mobile_edt to "9876543210",
            R.id.pass_edt to "new1", R.id.c_pass_edt to "new1")
        waitUntil("home") { activity.screen is Home }
        assertEquals("Password changed successfully", activity.snackbar())
        assertEquals("new1", user("ravi")!!["password"])
        // After the reset the stored token is that of the existing user B001, so the Home screen
        // has a signed-in user.
        assertEquals("tok-B001", stored("brother_token"))
    }

    @Test
    fun signOutClearsUserAndLoginWorksAgain() {
        signIn()
        synchronized(server) { server.users["ravi"]!!["password"] = "new1" } // as forgot password left it
        val activity = launch()
        activity.navigationView.menu.performIdentifierAction(R.id.nav_send, 0)
        waitUntil("login") { activity.screen is Login }
        // Sign-out removes the keys rather than blanking them, so getString returns null.
        assertNull(stored("brother_token"))
        assertNull(stored("brother_id"))
        activity.login("ravi", "new1")
        waitUntil("calls list") { activity.screen is CallsList }
        assertEquals("B001", stored("brother_id"))
    }

    @Test
    fun checksStopAtFirstFailureAndRefusalsStoreNothing() {
        val activity = launch()
        fun expect(msg: String) {
            assertEquals(msg, activity.snackbar())
            assertFalse(activity.progress.isShowing) // nothing sent
        }
        activity.login("", "x"); expect("Please enter username")
        activity.login("ravi", ""); expect("Please enter password")
        activity.login("ravi", "wrong")
        waitUntil("refusal") { activity.snackbar() == "Invalid username or password" }
        assertTrue(activity.screen is Login)
        assertNull(stored("brother_id"))

        activity.click(R.id.register_btn)
        // Each input lists field values separated by pipes, padded to three with empty strings.
        // For example, u|p gives u, p and an empty confirmation, which must still produce the
        // password message before the match check is reached.
        val reg = arrayOf("" to "Please enter username", "u" to "Please enter password",
            "u|p" to "Please enter password", "u|p|q" to "Password does not match")
        for ((input, msg) in reg) {
            val v = (input.split("|") + listOf("", "", "")).take(3)
            activity.fill(R.id.register_btn, R.id.username_edt to v[0], R.id.pass_edt to v[1], R.id.c_pass_edt to v[2])
            expect(msg)
        }

        // Goes back from Register to Login, where the forgot button lives.
        activity.onBackPressed()
        activity.click(R.id.forgot_btn)
        // A nine-digit mobile number is refused, while the ten-digit one passes on to the password
        // checks.
        val forgot = arrayOf("" to "Please enter username", "u|987654321" to "Please enter valid mobile number",
            "u|9876543210" to "Please enter password", "u|9876543210|p" to "Please enter password",
            "u|9876543210|p|q" to "Password does not match")
        for ((input, msg) in forgot) {
            val v = (input.split("|") + listOf("", "", "", "")).take(4)
            activity.fill(R.id.register_btn, R.id.username_edt to v[0], R.id.mobile_edt to v[1],
                R.id.pass_edt to v[2], R.id.c_pass_edt to v[3])
            expect(msg)
        }
        // None of the refused attempts may have changed the stored password.
        assertEquals("ravi123", user("ravi")!!["password"])
    }
}
