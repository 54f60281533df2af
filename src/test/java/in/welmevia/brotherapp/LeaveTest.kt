/*
 * Drives the leave-request screen for a signed-in user: it opens the screen from the drawer, picks
 * leave types and days of next month, removes a row, posts, and checks both the rendered rows and
 * what the server stored. Days are picked by calling the calendar's own change listener, reached
 * by reflection, because the widget offers no public way to tap a day. Further tests check that an
 * empty list and a failing server send nothing and keep the post button. Reopening the screen
 * after a successful post hides the button.
 */
package `in`.welmevia.brotherapp

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.CalendarView
import android.widget.Spinner
import android.widget.TextView
import `in`.welmevia.brotherapp.Fragments.LeaveFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LeaveTest {
    lateinit var server: stubserver.BackendServer
    /**
     * The day is set to 1 before the month is added, so the result is always the first day of the
     * following month; for example, any day in March gives 1 April.
     */
    val next = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }

    @Before
    fun server() {
        server = Backend.fresh()
    }

    private fun open(): MainActivity {
        signIn()
        val activity = launch()
        activity.navigationView.menu.performIdentifierAction(R.id.nav_leave, 0)
        // Waits until the fragment is shown and its progress dialog has closed, so the screen's
        // first request has come back before the test touches it.
        waitUntil("checkid") { activity.screen is LeaveFragment && !activity.progress.isShowing }
        return activity
    }

    private fun MainActivity.view(id: Int) = screen!!.view!!.findViewById<View>(id)

    /** Picks the type in the spinner, then taps that day as the calendar widget reports it. */
    private fun MainActivity.pick(type: Int, day: Int) {
        (view(R.id.leave_spn) as Spinner).setSelection(type)
        val cal = view(R.id.cal_view) as CalendarView
        // The listener sits in a private field of the widget's delegate. Calling it is what a tap
        // on that day would trigger, with the zero-based month that Calendar gives.
        getField<CalendarView.OnDateChangeListener>(getField<Any>(cal, "mDelegate"), "mOnDateChangeListener")
            .onSelectedDayChange(cal, next.get(Calendar.YEAR), next.get(Calendar.MONTH), day)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Compares instants by date only. The month stays zero-based, so 1 April of year Y formats as
     * Y-3-1, which is fine because both sides of each comparison use it.
     */
    private fun ymd(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }.let { "${it.get(Calendar.YEAR)}-${it.get(Calendar.MONTH)}-${it.get(Calendar.DAY_OF_MONTH)}" }

    private fun MainActivity.rows(): List<View> {
        val rv = view(R.id.leave_rv) as RecyclerView
        // Returns only the children the RecyclerView has laid out, in display order.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    @Test
    fun picksTwoTypesRemovesOneAndPosts() {
        val activity = open()
        val cal = activity.view(R.id.cal_view) as CalendarView
        assertEquals(ymd(next.timeInMillis), ymd(cal.minDate))
        // up to next month's last day: a day of the month after would file all days under it
        assertEquals(ymd((next.clone() as Calendar).apply { add(Calendar.MONTH, 1); add(Calendar.DAY_OF_MONTH, -1) }.timeInMillis), ymd(cal.maxDate))
        assertEquals(View.VISIBLE, activity.view(R.id.postreq_btn).visibility)
        assertEquals(View.GONE, activity.view(R.id.leaves_posted_ll).visibility)

        // The posted result below shows that spinner position 2 files as CL and position 0 as WW.
        // The day-20 row from position 3 is the one removed later.
        activity.pick(2, 5)
        activity.pick(0, 12)
        activity.pick(3, 20)
        // Calendar months are zero-based, but the row text and the stored month are one-based,
        // hence the plus one.
        val m = next.get(Calendar.MONTH) + 1
        val y = next.get(Calendar.YEAR)
        val text = activity.rows()[0].findViewById<TextView>(R.id.text).text as Spanned
        assertEquals("5/$m/$y (Casual Leave)", text.toString())
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        // The whole row text must carry one bold span, and only the bracketed type name is
        // coloured.
        assertTrue(bold.style == Typeface.BOLD && text.getSpanStart(bold) == 0 && text.getSpanEnd(bold) == text.length)
        val colour = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.parseColor("#C62828"), colour.foregroundColor)
        assertEquals("(Casual Leave)", text.subSequence(text.getSpanStart(colour), text.length).toString())
        val green = (activity.rows()[1].findViewById<TextView>(R.id.text).text as Spanned).let { it.getSpans(0, it.length, ForegroundColorSpan::class.java).single() }
        // The second row's type is coloured green rather than red, so the colour follows the leave
        // type.
        assertEquals(Color.parseColor("#2E7D32"), green.foregroundColor)

        activity.rows()[2].findViewById<View>(R.id.img).performClick()
        waitUntil("row removed") { activity.rows().size == 2 }

        activity.click(R.id.postreq_btn)
        waitUntil("posted") { activity.snackbar() == "Data Posted Successfully." }
        assertEquals(View.GONE, activity.view(R.id.postreq_btn).visibility)
        assertEquals(View.VISIBLE, activity.view(R.id.leaves_posted_ll).visibility)
        // Only days 5 and 12 reach the server, in the order picked and with a one-based month; the
        // removed day 20 is absent.
        synchronized(server) {
            assertEquals(listOf("5 CL $m $y", "12 WW $m $y"), server.leaves.map { "${it["day"]} ${it["type"]} ${it["month"]} ${it["year"]}" })
        }
    }

    @Test
    fun emptyListSendsNothingAndPostedMonthHidesButton() {
        var activity = open()
        activity.click(R.id.postreq_btn)
        // There is no wait here: the empty-list refusal must happen locally before any request, as
        // the closed dialog and the empty leaves list confirm.
        assertEquals("Please add dates for leaves", activity.snackbar())
        assertFalse(activity.progress.isShowing)
        synchronized(server) { assertTrue(server.leaves.isEmpty()) }

        // Once next month's days are posted, the screen opened again offers no second post.
        activity.pick(1, 7)
        activity.click(R.id.postreq_btn)
        waitUntil("posted") { activity.snackbar() == "Data Posted Successfully." }
        // Launching again reruns the screen's first request, and the server now holds rows for
        // next month.
        activity = open()
        waitUntil("notice") { activity.view(R.id.leaves_posted_ll).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.view(R.id.postreq_btn).visibility)
    }

    @Test
    fun errorAnswersKeepThePostButton() {
        // Set before the screen opens, so its first request fails too; the button must still be
        // offered afterwards.
        server.failWith = 500
        val activity = open()
        assertEquals(View.VISIBLE, activity.view(R.id.postreq_btn).visibility)
        activity.pick(2, 5)
        activity.click(R.id.postreq_btn)
        waitUntil("refusal") { activity.snackbar() == "Data not existed" }
        assertFalse(activity.progress.isShowing)
        assertEquals(View.VISIBLE, activity.view(R.id.postreq_btn).visibility)
    }
}
