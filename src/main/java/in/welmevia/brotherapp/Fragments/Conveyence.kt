/*
 * Shows a trip's distance and fare, and turns its one button from stopping the trip into posting
 * the collected route. onCreateView inflates the layout and binds the views, then initViews wires
 * the listeners and asks the host activity for data. setTexts receives the figures and keeps the
 * route and distance that a later post sends. notposted, mirrored in the activity's notPushed,
 * decides which button role runs.
 */
package `in`.welmevia.brotherapp.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.R

class Conveyence : Fragment(){
    /**
     * False means a press stops the trip; switchNotPostedLayout sets it true and nothing here
     * resets it, so every later press posts.
     */
    var notposted : Boolean= false
    lateinit var v:View
    lateinit var stop_trip_btn: Button
    lateinit var get_direction_btn: Button
    lateinit var img: ImageView
    var latlng_string = ""
    var kms_string = ""
    lateinit var kms_txt: TextView
    lateinit var rupee_txt: TextView
    lateinit var mainActivity: MainActivity
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        v= inflater.inflate(R.layout.fragment_conveyence, container, false)
        // The cast throws ClassCastException when the host is any other activity.
        mainActivity = activity as MainActivity
        initViews()
        return v
    }

    private fun initViews() {
        get_direction_btn = v.findViewById(R.id.get_direction_btn)
        stop_trip_btn = v.findViewById(R.id.stop_trip_btn)
        img = v.findViewById(R.id.img)
        kms_txt = v.findViewById(R.id.kms_txt)
        rupee_txt = v.findViewById(R.id.rupee_txt)
        Glide.with(mainActivity).load(R.drawable.cyclist_on_bike_slower).into(img)
        // First press stops the trip; once stopped, the same button posts the collected data
        stop_trip_btn.setOnClickListener {
            if(!notposted)
            {
                mainActivity.close = 1
                mainActivity.stopService()
                // Clears the "d" preference that the check further down reads.
                mainActivity.pref.setDefaults("d",null, mainActivity)
                switchNotPostedLayout()
            }
            else{

                if(AppUtil.isNetworkConnected(mainActivity))
                {
                    mainActivity.postConveyance(latlng_string,kms_string,"","","")
                    // After a successful post the screen is left; with no network the fragment
                    // stays in posting mode so the user can retry.
                    mainActivity.onBackPressed()
                }
                else
                {
                    mainActivity.showSnackbar("Please check your network connection",1)
                }
            }

        }
        // Entries in the activity's list while its service is stopped open the fragment straight
        // in posting mode.
        if(mainActivity.list.size>0)
        {
            if(!mainActivity.isServiceRunning()){
                switchNotPostedLayout()
            }
        }
        if(mainActivity.pref.getDefaults("d", mainActivity)!=null)
        {
            if(mainActivity.pref.getDefaults("d", mainActivity)!!.toDouble()>0){
                kms_txt.text = ""
                rupee_txt.text = ""
            }
        }
        v.findViewById<ImageView>(R.id.back).setOnClickListener { mainActivity.onBackPressed() }
        mainActivity.getData()



        get_direction_btn.setOnClickListener {  AppUtil.gotoLoc(AppUtil.getLATTITUDE(),AppUtil.getLONGITUDE(),mainActivity)}

    }

    fun setTexts(kms:String,rupee:String,ltlng:String,kmsindouble:Double){

        kms_txt.text = kms
        rupee_txt.text = rupee
        latlng_string = ltlng
        // For example 2.5 becomes "2.5", sent as the distance argument of postConveyance.
        kms_string = kmsindouble.toString()
        // The match ignores case, so "0.0 KM" also counts as zero; any other text, such as "2.5
        // km", switches to posting mode once the service has stopped.
        if(!kms.equals("0.0 km", true))
        {
            if(!mainActivity.isServiceRunning())
            {
                switchNotPostedLayout()
            }
        }

    }

     fun switchNotPostedLayout(){
         mainActivity.notPushed = true
         notposted = true
         stop_trip_btn.text = "Post Data"
         stop_trip_btn.setBackgroundColor(mainActivity.resources.getColor(R.color.colorAccent))
         // Only the image change goes through runOnUiThread; the text and colour above are set on
         // the calling thread.
         mainActivity.runOnUiThread(object : Runnable {
             override fun run() {
                 img.visibility = View.INVISIBLE

             }
         })
    }
}
