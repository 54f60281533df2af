/*
 * Shows the user's attendance for the current day and lets them mark in or out with their
 * location. When the view is created it builds a per-day uid from the date and the stored brother
 * id, wires the views, and asks the attendance API for today's state. A button tap checks
 * fine-location permission, takes one location fix and posts the coordinates with the current
 * callState. Both API answers go through updateViews, which sets the button, the times, the
 * status, loginNext and callState from the returned status. The three RestClientSheets methods
 * post to a separate endpoint keyed by uid and read its numeric flag instead.
 */
package `in`.welmevia.brotherapp.Fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.RestClient
import `in`.welmevia.brotherapp.Helper.RestClientSheets
import `in`.welmevia.brotherapp.Helper.SingleShotLocationProvider
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.Modal.MarkAttendanceDataModel
import `in`.welmevia.brotherapp.Modal.updateJson
import `in`.welmevia.brotherapp.Parser.CheckAttendanceParser
import `in`.welmevia.brotherapp.Parser.MarkAttendanceParser
import `in`.welmevia.brotherapp.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Attendence_fragment : Fragment() {

    lateinit var attendence_btn: Button
    lateinit var timein_txt: TextView
    lateinit var timeout_txt: TextView
    lateinit var status_txt: TextView
    lateinit var v: View
    lateinit var mainActivity: MainActivity
    /**
     * Set to true only by a "No" status or a sheets checkid flag of 1, and set back to false by
     * every other handled answer.
     */
    var loginNext: Boolean = false
    /**
     * Filled by the location callback and read by the post methods; a latitude of 0.0 is treated
     * as no fix.
     */
    var latitude = 0.0
    var longitude = 0.0

    lateinit var uid: String
    /**
     * The current day as dd-MM-yyyy, set by getUid; it is both the sheets "date" field and the
     * start of uid.
     */
    var formatted: String = ""
    /**
     * Sent as Callstate when marking. updateViews sets it to 0 for "No" and 1 for "In", so after
     * an "In" answer the next tap posts Callstate 1.
     */
    var callState = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_attendence_fragment, container, false)
        // This must be assigned before getUid and initViews, because both read prefs and the
        // progress dialog through mainActivity.
        mainActivity = activity as MainActivity
        getUid()
        initViews()
        return v
    }

    /**
     * When permission is missing, checkPermissions starts the request and this returns at once,
     * without showing progress or asking for a location.
     */
    fun getlatlong() {
        if (checkPermissions()) {
            // This dialog is dismissed either by the no-location branch below or by the callbacks
            // of markAttendance_api.
            mainActivity.progress.show()
            mainActivity.progress.setTitle("Getting Location")


            SingleShotLocationProvider.requestSingleUpdate(mainActivity, object : SingleShotLocationProvider.LocationCallback {


                override fun onNewLocationAvailable(location: SingleShotLocationProvider.GPSCoordinates) {
                    //new location data here!
                    longitude = location.longitude
                    latitude = location.latitude
                    Log.d("latlong", "${longitude}  ${latitude}")

                    // Only the latitude is tested, so a fix whose latitude is exactly 0.0 counts
                    // as no location even if the longitude is non-zero.
                    if (latitude != 0.0) {
                        markAttendance_api()
                    } else {
                        mainActivity.progress.dismiss()
                        mainActivity.progress.setTitle("Please Wait...")
                        Toast.makeText(mainActivity, "no location found", Toast.LENGTH_SHORT).show()


                    }
                }
            })


        }
    }

    /**
     * Besides answering, this starts a permission request whenever fine location is not granted,
     * so every refused check also shows the request.
     */
    fun checkPermissions(): Boolean {
        if (ContextCompat.checkSelfPermission(mainActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            requestPermissions()
            return false
        }
    }

    fun requestPermissions() {

        // The request goes through the activity with code 107, so the result is delivered to the
        // activity, not to this fragment.
        ActivityCompat.requestPermissions(mainActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 107)
    }


    /**
     * The uid is the formatted day, a hyphen, then the stored brother id. It therefore changes
     * each day, which gives one sheets row per user per day.
     */
    fun getUid() {

        //simple date formatter
        val dateFormatter = SimpleDateFormat("dd-MM-yyyy")
        //get current date time with Calendar()
        val cal = Calendar.getInstance()
        formatted = dateFormatter.format(cal.time)

        uid = "$formatted" + "-" + mainActivity.pref.getDefaults(AppUtil.BROTHER_ID, mainActivity)
        println("Current Date and Time is: " + uid)

    }

    /**
     * The close button only forwards to the activity's back handling. The status query at the end
     * runs on every view creation, so the button reflects the server's state for today.
     */
    private fun initViews() {

        v.findViewById<ImageView>(R.id.back).setOnClickListener {
            mainActivity.onBackPressed()
        }


        attendence_btn = v.findViewById(R.id.attendence_btn)
        timein_txt = v.findViewById(R.id.timein_txt)
        timeout_txt = v.findViewById(R.id.timeout_txt)
        status_txt = v.findViewById(R.id.status_txt)

        attendence_btn.setOnClickListener {
            getlatlong()
        }

        checkifMArked_api()
    }

    /**
     * Always sends Callstate 0 because it only reads today's state. The answer is applied through
     * updateViews, exactly as a marking answer is.
     */
    fun checkifMArked_api() {

        mainActivity.progress.show()
        mainActivity.progress.setTitle("Getting Attendence")

        val client = RestClient.client


        val params = HashMap<String, String>()
        // The token and the id must be stored; if either is missing, !! throws here before any
        // request is made.
        params["TockenNo"] = mainActivity.pref.getDefaults(AppUtil.BROTHER_TOKEN, mainActivity)!!
        params["BrotherId"] = mainActivity.pref.getDefaults(AppUtil.BROTHER_ID, mainActivity)!!
        params["Callstate"] = "0"

        var call: Call<CheckAttendanceParser> = client.checkAttendance(params)

        // The network call will not be executed until "execute()" or "enqueue()" is called
        call.request()
        call.enqueue(object : Callback<CheckAttendanceParser> {
            override fun onResponse(call: Call<CheckAttendanceParser>?, response: Response<CheckAttendanceParser>?) {
                mainActivity.progress.dismiss()
                mainActivity.progress.setTitle("Please Wait...")


                val responseBody = response!!.body()

                // The views are updated only when status is true. A false status, or an error
                // answer with no body, leaves the screen as it was.
                if (responseBody != null && responseBody.status) {
                    // A true status must come with data; a missing data field throws here.
                    updateViews(responseBody.data!!)
                }


            }

            // A failed query only closes the dialog and shows no message, so the button keeps its
            // layout text.
            override fun onFailure(call: Call<CheckAttendanceParser>?, t: Throwable?) {
                mainActivity.progress.dismiss()
                mainActivity.progress.setTitle("Please Wait...")
            }
        })
    }

    /**
     * Any status other than "Out", "No" or "In" leaves every view and flag unchanged. "Out"
     * disables the button for the rest of the day. Strings and colours come from mainActivity,
     * because an answer may arrive after the user has left this screen.
     */
    fun updateViews(model: MarkAttendanceDataModel) {
        // "No" sets only the button text and the two flags. For example, a user already in gets
        // "In", which shows the in time, sets the logout label and sets callState to 1.
        when (model.attendanceStatus) {
            "Out" -> {
                attendence_btn.text = mainActivity.getString(R.string.done_for_the_day)
                attendence_btn.isEnabled = false
                timein_txt.text = model.inTime
                timeout_txt.text = model.outTime
                status_txt.text = "Out"
                status_txt.setTextColor(mainActivity.resources.getColor(R.color.colorRed))

                loginNext = false
            }
            "No" -> {
                attendence_btn.text = mainActivity.getString(R.string.login)
                loginNext = true
                callState = 0
            }

            "In" -> {
                attendence_btn.text = mainActivity.getString(R.string.logout)
                timein_txt.text = model.inTime
                status_txt.text = "In"
                status_txt.setTextColor(mainActivity.resources.getColor(R.color.colorGreen))

                loginNext = false
                callState = 1
            }


        }

    }

    /**
     * Posts the current callState with the coordinates. The answer goes to updateViews, so the
     * server's new status decides the next label and the next callState.
     */
    fun markAttendance_api() {

        mainActivity.progress.show()
        mainActivity.progress.setTitle("Marking Attendence...")

        val client = RestClient.client


        val params = HashMap<String, String>()
        params["TockenNo"] = mainActivity.pref.getDefaults(AppUtil.BROTHER_TOKEN, mainActivity)!!
        params["BrotherId"] = mainActivity.pref.getDefaults(AppUtil.BROTHER_ID, mainActivity)!!
        params["Callstate"] = "${callState}"
        // Coordinates are sent as one string, e.g. latitude 12.5 and longitude 77.25 become
        // "lat:12.5,long:77.25".
        params["inLatLong"] = "lat:${latitude},long:${longitude}"

        var call: Call<MarkAttendanceParser> = client.markAttendance(params)

        // The network call will not be executed until "execute()" or "enqueue()" is called
        call.request()
        call.enqueue(object : Callback<MarkAttendanceParser> {
            override fun onResponse(call: Call<MarkAttendanceParser>?, response: Response<MarkAttendanceParser>?) {
                mainActivity.progress.dismiss()
                mainActivity.progress.setTitle("Please Wait...")


                val responseBody = response!!.body()

                // A false status or an empty body closes the dialog without any snackbar, and the
                // views stay as they were.
                if (responseBody != null && responseBody.status) {
                    mainActivity.showSnackbar("Data Posted Successfully.", Snackbar.LENGTH_LONG)
                    updateViews(responseBody.data!!)
                }

            }

            override fun onFailure(call: Call<MarkAttendanceParser>?, t: Throwable?) {
                mainActivity.progress.dismiss()
                mainActivity.progress.setTitle("Please Wait...")

                mainActivity.showSnackbar("Error: Data Posting Failed.", Snackbar.LENGTH_LONG)

            }
        })
    }

    /**
     * Updates the sheets row for today's uid with the logout coordinates. Flag 1 ends the day by
     * disabling the button; any other flag, or no body, shows "Data not existed".
     */
    fun postSignoffAttendence() {
        val client = RestClientSheets.client


        val params = HashMap<String, String>()
        params.put("action", "update")
        params.put("uid", uid)
        // Unlike the API form, this is a bare "latitude,longitude" pair, e.g. "12.5,77.25".
        params.put("latlng_logout", "${latitude},${longitude}")

        var call: Call<updateJson> = client.postAttendence_new(params)

        // The network call will not be executed until "execute()" or "enqueue()" is called
        call.request()
        call.enqueue(object : Callback<updateJson> {
            override fun onResponse(call: Call<updateJson>, response: Response<updateJson>) {
                // This dismisses the shared dialog but never shows it, so whatever dialog the
                // caller showed is closed here.
                mainActivity.progress.dismiss()

                val responn = response.body()

                if (responn?.flag == 1) {
                    mainActivity.showSnackbar("Data Posted Successfully.", Snackbar.LENGTH_LONG)
                    attendence_btn.text = mainActivity.getString(R.string.done_for_the_day)
                    attendence_btn.isEnabled = false
                    loginNext = false
                } else {
                    mainActivity.showSnackbar("Data not existed", Snackbar.LENGTH_LONG)
                }
            }

            override fun onFailure(call: Call<updateJson>, t: Throwable) {
                mainActivity.progress.dismiss()
                mainActivity.showSnackbar("Error: Data Posting Failed.", Snackbar.LENGTH_LONG)

            }
        })


    }

    /**
     * The row is inserted under this day's uid, which getUid must already have set.
     */
    fun markAttendence() {
        val client = RestClientSheets.client

        val params = HashMap<String, String>()
        // The sheets endpoint picks its operation from action: "insert" here, "update" for
        // sign-off, "checkid" for the lookup.
        params.put("action", "insert")
        params.put("date", formatted)
        params.put("bid", mainActivity.pref.getDefaults(AppUtil.BROTHER_ID, mainActivity)!!)
        params.put("uid", uid)
        params.put("lat", "${latitude},${longitude}")

        Log.d("latlong", params.get("lat"))

        var call: Call<updateJson> = client.postAttendence_new(params)

        // The network call will not be executed until "execute()" or "enqueue()" is called
        call.request()
        call.enqueue(object : Callback<updateJson> {
            override fun onResponse(call: Call<updateJson>, response: Response<updateJson>) {
                mainActivity.progress.dismiss()

                val responn = response.body()

                // On success the label moves to logout and the button stays enabled, so the next
                // tap can sign off.
                if (responn?.flag == 1) {
                    mainActivity.showSnackbar("Data Posted Successfully.", Snackbar.LENGTH_LONG)
                    attendence_btn.text = mainActivity.getString(R.string.logout)
                    loginNext = false
                } else {
                    mainActivity.showSnackbar("Data not existed", Snackbar.LENGTH_LONG)
                }
            }

            override fun onFailure(call: Call<updateJson>, t: Throwable) {
                mainActivity.progress.dismiss()
                mainActivity.showSnackbar("Error: Data Posting Failed.", Snackbar.LENGTH_LONG)

            }
        })


    }


    /**
     * Looks up today's uid on the sheets endpoint and sets the button from the flag: 1 gives
     * login, 3 gives done for the day with the button disabled, and anything else gives logout.
     */
    fun checkifMarked() {
        mainActivity.progress.show()

        val client = RestClientSheets.client

        val params = HashMap<String, String>()
        params.put("action", "checkid")
        params.put("uid", uid)

        var call: Call<updateJson> = client.postAttendence_new(params)

        // The network call will not be executed until "execute()" or "enqueue()" is called
        call.request()
        call.enqueue(object : Callback<updateJson> {
            override fun onResponse(call: Call<updateJson>, response: Response<updateJson>) {
                mainActivity.progress.dismiss()

                val responn = response.body()

                if (responn?.flag == 1) {
                    attendence_btn.text = mainActivity.getString(R.string.login)
                    loginNext = true
                } else if (responn?.flag == 3) {
                    attendence_btn.text = mainActivity.getString(R.string.done_for_the_day)
                    attendence_btn.isEnabled = false
                    loginNext = false
                } else {
                    attendence_btn.text = mainActivity.getString(R.string.logout)
                    loginNext = false
                }
            }

            // On failure only the dialog closes, and the button keeps its current text and state.
            override fun onFailure(call: Call<updateJson>, t: Throwable) {
                mainActivity.progress.dismiss()
            }
        })
    }


}
