/*
 * Shows the details of one call that arrive as string arguments. From here the user can dial the
 * contact number, open the location in a maps app, start conveyance tracking, open Home with the
 * call's stage number, or send a start or complete action with a cost. onCreate copies the
 * arguments into fields before onCreateView inflates the layout, and initViews then binds views,
 * fills them from those fields and wires the listeners. toggleButtons runs last and sets
 * visibility, colours and labels from status and act. Tracking state, preferences and the call
 * model are shared through the host MainActivity.
 */
package `in`.welmevia.brotherapp.Fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.R

class CallDetails : Fragment() {

    lateinit var mainActivity: MainActivity
    /**
     * Stage number set by toggleButtons: 1 for "Open", 2 for "WIP", 3 for "Done". It stays 0 for
     * any other or null status, and it is passed to Home under "num".
     */
    var num: Int = 0;
        lateinit var tno_txt: TextView
        lateinit var til: TextInputLayout
        lateinit var gotoloc_btn: Button
        lateinit var start_btn: Button
        lateinit var no_txt: TextView
        lateinit var work_txt: TextView
        lateinit var start_trip: Button
        lateinit var conveyance_btn: Button
        lateinit var cost_edt: EditText
        lateinit var startwork_ll: LinearLayout
        lateinit var sa_status: TextView
        lateinit var status_txt: TextView
        lateinit var address_txt: TextView
        lateinit var date_txt: TextView
        lateinit var time_txt: TextView
        lateinit var name_txt: TextView
        var tno: String? = null
        var status: String? = null
        var sa_s: String? = null
        var name: String? = null
        var work: String? = null
        var time: String? = null
        var date: String? = null
        var address: String? = null
        var no: String? = null
        var m_latitude: String? = null
        var m_longitude: String? = null
        var act: String? = null

        /**
         * Root view inflated in onCreateView, and initViews reads every child view from it, so
         * initViews must run only after inflation.
         */
        lateinit var v: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing key leaves its field null, and the later view setup and listeners read these
        // fields as they are.
        if (getArguments() != null) {
            tno = getArguments()!!.getString("tno")
            status = getArguments()!!.getString("status")
            sa_s = getArguments()!!.getString("sa_s")
            name = getArguments()!!.getString("name")
            work = getArguments()!!.getString("work")
            time = getArguments()!!.getString("time")
            date = getArguments()!!.getString("date")
            address = getArguments()!!.getString("address")
            // Coordinates arrive as text under "lat" and "lon" and are never parsed here; they go
            // to AppUtil unchanged.
            m_latitude = getArguments()!!.getString("lat")
            m_longitude = getArguments()!!.getString("lon")
            no = getArguments()!!.getString("no")
            act = getArguments()!!.getString("act")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_call_details, container, false)
        initViews()
        return v
    }

    private fun initViews() {
        // Every listener below goes through mainActivity, so this cast requires the fragment to be
        // hosted by MainActivity.
        mainActivity = activity as MainActivity
        til = v.findViewById(R.id.til)
        gotoloc_btn = v.findViewById(R.id.gotoloc_btn)
        no_txt = v.findViewById(R.id.no_txt)
        start_trip = v.findViewById(R.id.start_trip)
        conveyance_btn = v.findViewById(R.id.conveyance_btn)
        cost_edt = v.findViewById(R.id.cost_edt)
        start_btn = v.findViewById(R.id.start_btn)
        startwork_ll = v.findViewById(R.id.startwork_ll)

        tno_txt = v.findViewById(R.id.tno_txt)
        status_txt = v.findViewById(R.id.status_txt)
        sa_status = v.findViewById(R.id.sa_status)
        name_txt = v.findViewById(R.id.name_txt)
        work_txt = v.findViewById(R.id.work_txt)
        time_txt = v.findViewById(R.id.time_txt)
        date_txt = v.findViewById(R.id.date_txt)
        address_txt = v.findViewById(R.id.address_txt)

        tno_txt.text = tno
        status_txt.text = status
        sa_status.text = sa_s
        name_txt.text = name
        work_txt.text = work
        time_txt.text = time
        no_txt.text = no
        date_txt.text = date
        address_txt.text = address
        // The listener below asserts both coordinates non-null, so showing the button only when
        // both exist keeps that click from throwing.
        if (m_latitude != null && m_longitude != null && !m_latitude.equals("", ignoreCase = true))
            gotoloc_btn.visibility = View.VISIBLE
        else
            gotoloc_btn.visibility = View.GONE
        // num is read when the click happens, so Home receives the value toggleButtons set after
        // this listener was attached.
        start_trip.setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putString("tid", tno)
            bundle.putInt("num", num)
            mainActivity.addFragment(Home(), bundle)
        })
        no_txt.setOnClickListener(View.OnClickListener {
            // Dials whatever number is displayed in no_txt. ACTION_DIAL only opens the dialer with
            // it filled in and places no call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + no_txt.getText()))
            startActivity(intent)
        })
        gotoloc_btn.setOnClickListener(View.OnClickListener {
            AppUtil.gotoLoc(m_latitude!!, m_longitude!!,mainActivity)
        })

        conveyance_btn.setOnClickListener(View.OnClickListener {
            if (!mainActivity.isServiceRunning()) {
                // A null coordinate is stored as an empty string, so the stored values are never
                // null.
                AppUtil.setLATTITUDE(m_latitude ?: "")
                AppUtil.setLONGITUDE(m_longitude ?: "")
                // When notPushed is false, the transaction number, spinner "1" and empty remarks
                // and cluster are stored and the tracking service is started before Conveyence
                // opens. Otherwise Conveyence opens with the stored values left as they are.
                if (!mainActivity.notPushed)
                {
                    val bundle = Bundle()
                    bundle.putString("txid",tno)
                    if(!mainActivity.isServiceRunning()) {
                        // All four preferences are written before startService is called, and the
                        // Conveyence screen is added only after the service start.
                        mainActivity.pref.setDefaults(AppUtil.TRANSACTION_NO, tno, mainActivity)
                        mainActivity.pref.setDefaults(AppUtil.SPINNER_ID, "1", mainActivity)
                        mainActivity.pref.setDefaults(AppUtil.REMARKS, "", mainActivity)
                        mainActivity.pref.setDefaults(AppUtil.CLUSTER_ID, "", mainActivity)
                        mainActivity.startService()
                        mainActivity.addFragment(Conveyence(), null)
                    }
                }
                else {
                    mainActivity.addFragment(Conveyence(), null)
                }
            } else {
                mainActivity.showSnackbar(
                    "Conveyance already running in the background",
                    1
                )
            }
        })

        // Must follow the view binding above because it changes start_trip, conveyance_btn,
        // startwork_ll, til, cost_edt and start_btn.
        toggleButtons()

        v.findViewById<ImageView>(R.id.back).setOnClickListener {
            mainActivity.onBackPressed()
        }

        start_btn.setOnClickListener(View.OnClickListener {
            // An empty cost only shows an error dialog. Otherwise the button label chosen by
            // toggleButtons picks the action: "Start Work", matched ignoring case, sends start and
            // any other label sends complete, each with the transaction number, the typed cost and
            // the shared call model.
            if (cost_edt.text.toString().length > 0) {
                if(start_btn.text.toString().equals("Start Work",true))
                    mainActivity.userAction(AppUtil.action_str.start.toString(),tno.toString(),cost_edt.text.toString(),mainActivity.callmodal)
                else
                    mainActivity.userAction(AppUtil.action_str.complete.toString(),tno.toString(),cost_edt.text.toString(),mainActivity.callmodal)
            } else
                AppUtil.showErrorDialog("Please add cost.", mainActivity)
        })
    }

    /**
     * Status is compared case-sensitively, and a null or unmatched status leaves num and the
     * layout's visibility untouched. For example, "WIP" gives num 2, a green start_trip with new
     * text and a visible conveyance button. Only act exactly "Accepted" asks for an estimated
     * cost, while any other act, null included, clears the cost field and asks for a final cost.
     */
    fun toggleButtons() {
        status?.let {
            if (it.equals("Open")) {
                num = 1
                conveyance_btn.visibility = View.VISIBLE
            } else if (it.equals("Done")) {
                num = 3
                start_trip.setBackgroundColor(resources.getColor(R.color.colorAccent))
                start_trip.visibility = View.GONE
                conveyance_btn.visibility = View.GONE
                startwork_ll.visibility = View.GONE
            } else if (it.equals("WIP")) {
                num = 2
                start_trip.setBackgroundColor(resources.getColor(android.R.color.holo_green_light))
                start_trip.text = "Add actual time and cost"
                conveyance_btn.visibility = View.VISIBLE
            }
        }

        if (act == "Accepted") {
            start_btn.setBackgroundColor(resources.getColor(R.color.colorGreen))
            til.hint = "Estimated Cost"
            start_btn.text = "Start Work"
        } else {
            start_btn.setBackgroundColor(resources.getColor(R.color.colorRed))
            cost_edt.text = null
            til.hint = "Final Cost"
            start_btn.text = "End Work"
        }
    }
    /**
     * Puts the coordinates in the geo URI both as map centre and as query at zoom 17, so "12.9"
     * and "77.6" give "geo:12.9,77.6?z=17&q=12.9,77.6". The view intent then goes to whichever app
     * handles geo URIs.
     */
    fun gotoLoc(latitude: String, longitude: String) {
        val uri = String.format("geo:%s,%s?z=17&q=%s,%s",latitude,longitude,latitude,longitude)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        startActivity(intent)
    }
}
