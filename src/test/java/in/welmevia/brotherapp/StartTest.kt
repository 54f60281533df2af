/*
 * Checks which screen MainActivity shows at launch, depending on stored preferences. With nothing
 * stored it shows the login fragment with its fields and buttons. With a stored sign-in it shows
 * the calls list, with the stored name and id in the drawer header.
 */
package `in`.welmevia.brotherapp

import android.widget.TextView
import `in`.welmevia.brotherapp.Fragments.CallsList
import `in`.welmevia.brotherapp.Fragments.Login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun server() {
        Backend.fresh()
    }

    @Test
    fun noStoredUserShowsLogin() {
        val activity = launch()
        val login = activity.screen
        assertTrue(login is Login)
        for (id in intArrayOf(R.id.username_edt, R.id.pass_edt, R.id.login_btn, R.id.register_btn, R.id.forgot_btn))
            // findViewById returns null for an id not in the layout, so each missing control fails
            // here.
            assertNotNull(login!!.view!!.findViewById(id))
        println("Screen shown: " + login!!.javaClass.simpleName)
    }

    @Test
    fun storedTokenShowsCallsWithNameInDrawer() {
        signIn()
        val activity = launch()
        assertTrue(activity.screen is CallsList)
        val header = activity.navigationView.getHeaderView(0)
        assertEquals("Ravi Kumar", header.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("B001", header.findViewById<TextView>(R.id.txt_id).text.toString())
    }
}
