/*
 * Lets the user pick days of next month on a calendar, tag each with a leave type from a spinner,
 * list them in a RecyclerView and submit them to a server. onCreateView stores the host
 * MainActivity and then runs initViews. initViews wires the views, fires an asynchronous checkid
 * request that can hide the post button, and then limits the calendar to next month. Each tapped
 * day is appended to datelist, the list given to LeaveAdapter. The post button sends the adapter's
 * list through postrooster_api, which shows the progress dialog and dismisses it in both Retrofit
 * callbacks.
 */
package `in`.welmevia.brotherapp.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import `in`.welmevia.brotherapp.Adapter.LeaveAdapter
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.RestClient
import `in`.welmevia.brotherapp.Helper.RestClientSheets
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.Modal.LeaveModel
import `in`.welmevia.brotherapp.Modal.updateJson
import `in`.welmevia.brotherapp.Parser.MarkLeaveParser
import `in`.welmevia.brotherapp.R

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaveFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var v: View
    lateinit var addleaves_btn: Button
    lateinit var postreq_btn: Button
    lateinit var cal_view: CalendarView
    lateinit var leave_spn: Spinner
    lateinit var leave_rv: RecyclerView
    lateinit var leaves_posted_ll: LinearLayout
    /**
     * The order of these labels fixes the type index 0 to 3 that both post methods switch on,
     * because the spinner's selected position is stored as LeaveModel.type.
     */
    val spinnerlist = arrayOf("Week Off", "Compensatory Off", "Casual Leave", "Earned Leave")
    lateinit var back: ImageView

    lateinit var mainActivity: MainActivity
    /**
     * This list is handed to LeaveAdapter in initViews, and calendar taps append to it before
     * notifying the adapter; both post methods reassign it from leaveAdapter.list before building
     * a request.
     */
    var datelist = ArrayList<LeaveModel>()
    var totalLeaves: Int = 0
    internal lateinit var leaveAdapter: LeaveAdapter
    /**
     * Set one month ahead of today in initViews and overwritten by each tapped date, so its month
     * and year are what postrooster_api sends; if today is in March and nothing was tapped, month
     * 4 is sent.
     */
    lateinit var myCalendar: Calendar
    /**
     * Sent as Callstate; no shown code changes it from 0.
     */
    var callState: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    /**
     * mainActivity must be assigned before initViews, since initViews and every request use its
     * progress dialog and prefs; the cast throws if the host is another activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_leave, container, false)
        mainActivity = activity as MainActivity
        initViews()
        return v
    }

    private fun initViews() {
        cal_view = v.findViewById(R.id.cal_view)
        leaves_posted_ll = v.findViewById(R.id.leaves_posted_ll)
        // Hidden until the server reports the leaves as posted, either by checkIfMarked or by a
        // successful post.
        leaves_posted_ll.visibility = View.GONE
        leaveAdapter = LeaveAdapter(datelist, activity!!)
        myCalendar = Calendar.getInstance()
        // Advanced one month so that, before any tap, the month and year sent match the only month
        // the calendar allows.
        myCalendar.add(Calendar.MONTH, 1)


        addleaves_btn = v.findViewById(R.id.addleaves_btn)
        postreq_btn = v.findViewById(R.id.postreq_btn)
        leave_spn = v.findViewById(R.id.leave_spn)
        leave_rv = v.findViewById(R.id.leave_rv)
        leave_rv.layoutManager = LinearLayoutManager(mainActivity)
        leave_rv.adapter = leaveAdapter

        // The positions follow spinnerlist, so selectedItemPosition and selectedItem stay in step
        // with the type indexes.
        val aa = ArrayAdapter(
            activity, android.R.layout.simple_spinner_dropdown_item, spinnerlist
        )
        leave_spn.adapter = aa

        back = v.findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mainActivity.onBackPressed()

            }

        })

        postreq_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                postrooster_api()
            }

        })
        // checkIfMarked only enqueues its request, so the calendar limits are set at once while
        // the check is still pending.
        checkIfMarked()
        setCalenderDate()
    }

    /**
     * Builds one comma-joined day string per leave type and sends it to the sheets client with
     * action insert and the brother id; entries (5, type 0), (9, type 2), (12, type 0) give
     * dates_wo "5,12", dates_cl "9", and empty dates_co and dates_el.
     */
    fun postrooster() {
        mainActivity.progress.show()

        val apiService = RestClientSheets.client
        datelist = leaveAdapter.list
        // With no entries, the dialog shown above is dismissed, the user is prompted, and no
        // request is made.
        if (datelist.size > 0) {
            var strWeeklyoff: String? = null
            var strCompoff: String? = null
            var strCasualoff: String? = null
            var strEarned: String? = null
            for (dates in datelist) {
                when (dates.type) {
                    0 -> {
                        if (strWeeklyoff == null)
                            strWeeklyoff = dates.date
                        else
                            strWeeklyoff += "," + dates.date
                    }

                    1 -> {
                        if (strCompoff == null)
                            strCompoff = dates.date
                        else
                            strCompoff += "," + dates.date
                    }

                    2 -> {
                        if (strCasualoff == null)
                            strCasualoff = dates.date
                        else
                            strCasualoff += "," + dates.date
                    }

                    3 -> {
                        if (strEarned == null)
                            strEarned = dates.date
                        else
                            strEarned += "," + dates.date
                    }
                }
            }
            // All four date keys are always sent, holding an empty string when no entry has that
            // type.
            val fields = HashMap<String, String>()
            fields.put("action", "insert")
            if (strWeeklyoff != null)
                fields.put("dates_wo", strWeeklyoff)
            else
                fields.put("dates_wo", "")
            if (strCompoff != null)
                fields.put("dates_co", strCompoff)
            else
                fields.put("dates_co", "")
            if (strCasualoff != null)
                fields.put("dates_cl", strCasualoff)
            else
                fields.put("dates_cl", "")
            if (strEarned != null)
                fields.put("dates_el", strEarned)
            else
                fields.put("dates_el", "")
            // The !! throws if no brother id is stored in prefs.
            val bid = mainActivity.pref.getDefaults(AppUtil.BROTHER_ID, mainActivity)!!
            fields.put("bid", bid)
            val call = apiService.postRooster(fields)
            call.request()
            call.enqueue(object : Callback<updateJson> {
                override fun onFailure(call: Call<updateJson>, t: Throwable) {
                    mainActivity.progress.dismiss()
                    mainActivity.showSnackbar("Something went wrong.", 0)
                }

                override fun onResponse(call: Call<updateJson>, response: Response<updateJson>) {
                    mainActivity.progress.dismiss()
                    // Only flag 1 counts as success; a null body or any other flag shows the
                    // failure message and leaves the post button visible.
                    if (response.body()?.flag != null && response.body()?.flag == 1) {
                        mainActivity.showSnackbar("Data Posted Successfully.", 0)
                        leaves_posted_ll.visibility = View.VISIBLE
                        postreq_btn.visibility = View.GONE
                    } else {
                        mainActivity.showSnackbar("Data not existed", 0)
                    }
                }


            })

        } else {
            mainActivity.progress.dismiss()
            mainActivity.showSnackbar("Please add dates for leaves", 0)
        }

    }

    /**
     * Builds two comma lists in the same order, dates and type codes, so the nth date pairs with
     * the nth code; entries (5, type 0) and (9, type 2) give leaveDate "5,9" and leaveType
     * "WW,CL".
     */
    fun postrooster_api() {
        mainActivity.progress.show()

        val apiService = RestClient.client
        datelist = leaveAdapter.list
        if (datelist.size > 0) {
            var strLeaveDates: String? = null
            var strType: String? = null
            for (leave in datelist) {
                // Each branch appends to both lists together, so a type outside 0 to 3 adds to
                // neither and the pairing holds.
                when (leave.type) {
                    0 -> {
                        if (strLeaveDates == null)
                            strLeaveDates = leave.date
                        else
                            strLeaveDates += "," + leave.date

                        if (strType == null)
                            strType = "WW"
                        else
                            strType += ",WW"
                    }

                    1 -> {
                        if (strLeaveDates == null)
                            strLeaveDates = leave.date
                        else
                            strLeaveDates += "," + leave.date

                        if (strType == null)
                            strType = "CO"
                        else
                            strType += ",CO"
                    }

                    2 -> {
                        if (strLeaveDates == null)
                            strLeaveDates = leave.date
                        else
                            strLeaveDates += "," + leave.date

                        if (strType == null)
                            strType = "CL"
                        else
                            strType += ",CL"
                    }

                    3 -> {
                        if (strLeaveDates == null)
                            strLeaveDates = leave.date
                        else
                            strLeaveDates += "," + leave.date

                        if (strType == null)
                            strType = "EL"
                        else
                            strType += ",EL"
                    }
                }
            }
            val fields = HashMap<String, String>()
            // Token and brother id come from prefs, and the !! throws if either is missing.
            val TockenNo = mainActivity.pref.getDefaults(AppUtil.BROTHER_TOKEN, mainActivity)!!
            fields.put("TockenNo", TockenNo)
            val BrotherId = mainActivity.pref.getDefaults(AppUtil.BROTHER_ID, mainActivity)!!
            fields.put("BrotherId", BrotherId)
            fields.put("Callstate", callState.toString())
            // Calendar.MONTH counts from 0, so one is added; April gives "4".
            fields.put("leaveMonth", (myCalendar.get(Calendar.MONTH) + 1).toString())
            fields.put("LeaveYear", myCalendar.get(Calendar.YEAR).toString())
            fields.put("leaveDate", strLeaveDates!!)
            // The same joined day string is sent as both leaveDate and leavetoDate.
            fields.put("leavetoDate", strLeaveDates!!)
            fields.put("leaveType", strType!!)
            val call = apiService.markLeave(fields)
            call.request()
            call.enqueue(object : Callback<MarkLeaveParser> {
                override fun onResponse(call: Call<MarkLeaveParser>, response: Response<MarkLeaveParser>) {
                    mainActivity.progress.dismiss()
                    // Only status true counts as success; a null body or false status takes the
                    // else branch.
                    if (response.body()?.status == true) {
                        mainActivity.showSnackbar("Data Posted Successfully.", 0)
                        leaves_posted_ll.visibility = View.VISIBLE
                        postreq_btn.visibility = View.GONE

                    } else {
                        mainActivity.showSnackbar("Data not existed", 0)
                    }
                }

                override fun onFailure(call: Call<MarkLeaveParser>, t: Throwable) {
                    mainActivity.progress.dismiss()
                    mainActivity.showSnackbar("Something went wrong.", 0)
                }


            })

        } else {
            mainActivity.progress.dismiss()
            mainActivity.showSnackbar("Please add dates for leaves", 0)
        }

    }

    /**
     * Asks the sheets service with action checkid whether this brother id has already posted; a
     * flag of 0 swaps the post button for the posted notice. On failure only the dialog is
     * dismissed, so the button stays usable.
     */
    fun checkIfMarked() {
        mainActivity.progress.show()

        val apiService = RestClientSheets.client

        val fields = HashMap<String, String>()
        fields.put("action", "checkid")
        val bid = mainActivity.pref.getDefaults(AppUtil.BROTHER_ID, mainActivity)!!
        fields.put("bid", bid)
        val call = apiService.postRooster(fields)
        call.request()
        call.enqueue(object : Callback<updateJson> {
            override fun onFailure(call: Call<updateJson>, t: Throwable) {
                mainActivity.progress.dismiss()
            }

            override fun onResponse(call: Call<updateJson>, response: Response<updateJson>) {
                mainActivity.progress.dismiss()
                if (response.body()?.flag != null && response.body()?.flag == 0) {
                    postreq_btn.visibility = View.GONE
                    leaves_posted_ll.visibility = View.VISIBLE
                }
            }
        })

    }

    /**
     * Computes the first and the last day of next month and uses them as the calendar's selectable
     * range.
     */
    private fun setCalenderDate() {
        val calendar1 = Calendar.getInstance()
        // Moving to day 1 before adding months keeps the range from starting on today's day
        // number.
        calendar1.set(Calendar.DAY_OF_MONTH, 1)
        // Reassigning time makes the calendar recompute its fields from the new day before the
        // month is added.
        calendar1.time = calendar1.time
        calendar1.add(Calendar.MONTH, 1)
        val minDate = calendar1.time

        val calendar2 = Calendar.getInstance()
        calendar2.set(Calendar.DAY_OF_MONTH, 1)
        calendar2.time = calendar2.time
        calendar2.add(Calendar.MONTH, 2)
        // Day 1 of the month after next, minus one day, is the last day of next month; from 15
        // March this gives 1 May, then 30 April.
        calendar2.add(Calendar.DAY_OF_MONTH, -1)
        val maxDate = calendar2.time



        // If today is in month 3, the minimum is day 1 of month 4 and the maximum the last day of
        // month 4, so only next month's days can be picked.
        cal_view.setMinDate(minDate.time)
        cal_view.setMaxDate(maxDate.time)

        // add OnDateChangeListener
        cal_view.setOnDateChangeListener(object : CalendarView.OnDateChangeListener {
            // Every tap appends a new entry, so picking the same day twice lists and sends it
            // twice.
            override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, month)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                val model = LeaveModel()
                // Only the day number goes in date, and that is what the post methods send; month
                // and year reach the server only through myCalendar.
                model.date = dayOfMonth.toString()
                model.fullDate = dayOfMonth.toString() + "/" + (month + 1) + "/" + year.toString()
                // The type is read from the spinner at tap time, so changing the spinner later
                // does not alter entries already added.
                model.type = leave_spn.selectedItemPosition
                model.typetext = leave_spn.selectedItem.toString()


                datelist.add(model)
                leaveAdapter.notifyDataSetChanged()

            }
        })
    }

}
