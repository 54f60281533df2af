/*
 * Hosts the app's single fragment container and navigation drawer, and offers shared services that
 * its fragments call back into. On create it opens the Room database, starts a DbWorkerThread for
 * queries, and shows CallsList or Login depending on whether Pref holds a token. Stored locations
 * flow from the database through getData and calculateDistance, and live updates come in through a
 * broadcast receiver that is registered between onResume and onPause. Both paths end in
 * showDistance, which passes the distance and price to a visible Conveyence fragment. Call actions
 * and finished conveyances are posted through RestClient, and their answers switch or update the
 * fragment on screen.
 */
package `in`.welmevia.brotherapp

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import `in`.welmevia.brotherapp.Dao.DbWorkerThread
import `in`.welmevia.brotherapp.Dao.LocModel
import `in`.welmevia.brotherapp.Dao.RoomDb
import `in`.welmevia.brotherapp.Fragments.Attendence_fragment
import `in`.welmevia.brotherapp.Fragments.CallDetails
import `in`.welmevia.brotherapp.Fragments.CallsList
import `in`.welmevia.brotherapp.Fragments.Conveyence
import `in`.welmevia.brotherapp.Fragments.Home
import `in`.welmevia.brotherapp.Fragments.LeaveFragment
import `in`.welmevia.brotherapp.Fragments.Login
import `in`.welmevia.brotherapp.Fragments.MultiConveyance
import `in`.welmevia.brotherapp.Fragments.WebviewFragment
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.Constants
import `in`.welmevia.brotherapp.Helper.Pref
import `in`.welmevia.brotherapp.Helper.RestClient
import `in`.welmevia.brotherapp.Modal.CallModal
import `in`.welmevia.brotherapp.Modal.UserModal
import `in`.welmevia.brotherapp.Parser.ConveyanceParser
import `in`.welmevia.brotherapp.Parser.UserActionParser
import `in`.welmevia.brotherapp.Service.ForegroundService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var ll_meter: LinearLayout
    lateinit var username_nav: TextView
    lateinit var id_nav: TextView

    lateinit var pricing_txt: TextView

    lateinit var navigationView: NavigationView

    private lateinit var broadCastReceiver: BroadcastReceiver
    lateinit var mDbWorkerThread: DbWorkerThread
    lateinit var db: RoomDb
    /**
     * Set by showDistance when a distance arrives while no Conveyence is showing and
     * ForegroundService is not running, and cleared after a successful conveyance post; the
     * conveyance menu item reads it to choose which fragment to open.
     */
    var notPushed = false
    /**
     * 60 * 1000 milliseconds, that is one minute.
     */
    private val UPDATE_INTERVAL = (60 * 1000).toLong()
    private val FASTEST_INTERVAL: Long = 2000
    private val SMALLEST_DISPLACEMENT = 10f
    private val PERMISSION_REQUEST_CODE = 100
    private val PLACE_PICKER_REQUEST = 101
    lateinit var progress: ProgressDialog
    /**
     * This class only reads this value: onBackPressed shows the meter bar only while it is 0.
     */
    var close = 0
    /**
     * Holds the last CallModal handed to replaceFragment.
     */
    var callmodal: CallModal = CallModal()
    /**
     * Filled on the worker thread by getData and then read on the UI thread by calculateDistance.
     */
    var list: ArrayList<LocModel> = ArrayList()
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_manage -> {
                addFragment(Home(), null)

            }
            R.id.nav_att -> addFragment(Attendence_fragment(), null)
            // While notPushed is false the menu opens MultiConveyance; once a distance arrived
            // with no service running, it opens Conveyence.
            R.id.nav_camera -> if (!notPushed) {
                addFragment(MultiConveyance(), null)
            } else
                addFragment(Conveyence(), null)
            R.id.nav_leave -> addFragment(LeaveFragment(), null)

            R.id.nav_privacy -> addFragment(WebviewFragment(), null)
            R.id.nav_send -> {
                // Stored preferences are cleared before signOut runs.
                pref.clearDefaults(this)
                signOut()

            }
        }

        // The drawer closes for every item, including unmatched ones, and returning true marks the
        // item as selected.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(Gravity.START)
        return true
    }

    fun openDrawer() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(Gravity.START)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // The database and the started worker thread must exist before getData, at the end of
        // onCreate, posts its query.
        db = RoomDb.getAppDatabase(this)
        mDbWorkerThread = DbWorkerThread(AppUtil.WORKER_THREAD_NAME)
        mDbWorkerThread.start()
        // pref has to be set here, because the token check below and every later helper read it.
        pref = Pref()
        navigationView = findViewById(R.id.nav_view)
        val hView = navigationView.getHeaderView(0)
        username_nav = hView.findViewById(R.id.txt_name)
        id_nav = hView.findViewById(R.id.txt_id)
        pricing_txt = findViewById(R.id.pricing_txt)
        ll_meter = findViewById(R.id.ll_meter)
        ll_meter.visibility = View.GONE
        progress = ProgressDialog(this)
        progress.setCancelable(false)
        progress.setTitle("Please Wait..")
        // A stored token means an earlier login, so the drawer header is filled from the stored
        // name and id and the call list opens directly.
        if (pref.getDefaults(AppUtil.BROTHER_TOKEN, this) != null) {
            updateName()
            setFragment(CallsList())
        } else
            setFragment(Login())

        // Expects the extras "d" and "array"; the distance is read through its string form, so it
        // must parse as a Double, and the points are passed on as text.
        broadCastReceiver = object : BroadcastReceiver() {
            override fun onReceive(contxt: Context?, intent: Intent?) {
                val extras = intent!!.extras
                if (extras != null) {
                    val distance = extras.get("d")
                    val points = extras.get("array")
                    showDistance(distance.toString().toDouble(), points.toString())


                }
            }

        }
        // Tapping the meter bar opens Conveyence while the service runs; otherwise the bar simply
        // hides itself.
        ll_meter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isServiceRunning()) {
                    openConveyance()
                } else
                    ll_meter.visibility = View.GONE

            }


        })
        // getData comes last because its result reaches calculateDistance, which needs pref and
        // the views set above.
        initNavDrawr()
        getData()
    }

    /**
     * Adds Conveyence only when the container does not already show one and the service is
     * running, so repeated onResume calls never stack copies.
     */
    fun openConveyance() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (currentFragment !is Conveyence) {
            if (isServiceRunning()) {
                addFragment(Conveyence(), null)
            }
        }
    }

    private fun initNavDrawr() {
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter(Constants.ACTION.NOTIFICATION)
        // Live distance updates are received only while the activity is in the foreground.
        registerReceiver(broadCastReceiver, intentFilter)
        // Reopens the conveyance screen on every return to the foreground if tracking is still
        // running.
        openConveyance()


    }

    // Registered again by onResume.
    override fun onPause() {
        super.onPause()
        unregisterReceiver(broadCastReceiver)
    }

    /**
     * Example: distanceKm 2.46 gives "2.5 Km" and a price of 3 × 2.46 = 7.38, shown as "₹ 7.4".
     * When no Conveyence is on screen and the service is stopped, notPushed becomes true so the
     * next menu pick opens Conveyence.
     */
    private fun showDistance(distanceKm: Double, ltlng: String) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        val srt = String.format("%.1f", distanceKm) + " Km"
        val p = 3 * distanceKm
        val pr = "\u20B9 " + String.format("%.1f", p)

        if (currentFragment is Conveyence)
            currentFragment.setTexts(srt, pr, ltlng, distanceKm)
        else
            if (!isServiceRunning()) {
                notPushed = true
            }
    }

    /**
     * Adds the fragment on top of the current one instead of replacing it, so a back press pops it
     * and reveals the one below; exceptions from the transaction are printed and swallowed.
     */
    fun addFragment(fr: Fragment, b: Bundle?) {
        val fragmentManager = supportFragmentManager

        try {
            val transaction = fragmentManager.beginTransaction()
            fr.arguments = b
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            transaction.add(R.id.container, fr)
            transaction.addToBackStack(null)
            transaction.commit()
            if (fr is Conveyence)
                // The meter bar is hidden while Conveyence itself is added.
                ll_meter.visibility = View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun updateName() {
        username_nav.text = pref.getDefaults(AppUtil.BROTHER_NAME, this)
        id_nav.text = pref.getDefaults(AppUtil.BROTHER_ID, this)

    }

    /**
     * Stores the signed-in brother and shows his calls.
     */
    fun initCheckingProcess(user: UserModal) {
        pref.setDefaults(AppUtil.BROTHER_ID, user.brotherId, this)
        pref.setDefaults(AppUtil.BROTHER_NAME, user.brotherName, this)
        pref.setDefaults(AppUtil.BROTHER_NO, user.contactNo, this)
        pref.setDefaults(AppUtil.BROTHER_TOKEN, user.tockenNo, this)
        setFragment(CallsList())
    }

    /**
     * Before the back stack pops, the meter bar is shown if the service runs and close is 0, and
     * hidden otherwise.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            if (isServiceRunning()) {
                if (close == 0)
                    ll_meter.visibility = View.VISIBLE
            } else
                ll_meter.visibility = View.GONE

            super.onBackPressed()
        }
    }

    fun hideSoftKeyboard() {

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view = currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        }
    }

    /**
     * Duration codes 0, 1 and 2 give short, long and indefinite snackbars; any other value shows
     * nothing. The "ok" action has no handler of its own and only dismisses the bar.
     */
    fun showSnackbar(text: String, duration: Int) {
        when (duration) {
            0 -> Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).setAction(
                "ok"
            ) {
            }.show()
            1 -> Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).setAction(
                "ok"
            ) {
            }.show()
            2 -> Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE).setAction(
                "ok"
            ) {
            }.show()
        }

    }

    /**
     * Unlike addFragment this removes the current fragment; the modal is kept in callmodal before
     * the transaction.
     */
    fun replaceFragment(fr: Fragment, b: Bundle, modal: CallModal) {

        callmodal = modal
        val fragmentManager = supportFragmentManager
        try {
            fr.arguments = b
            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            transaction.replace(R.id.container, fr)
            transaction.addToBackStack(null)
            transaction.commit()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun requestPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf("android.permission.ACCESS_FINE_LOCATION"),
            PERMISSION_REQUEST_CODE
        )
    }

    /**
     * A denial of PERMISSION_REQUEST_CODE asks again at once, and a grant goes back to
     * startService, which now passes its check.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request gives empty results and counts as cancelled.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startService()
            } else {
                requestPermissions()
            }
        } else
            if (requestCode == 107) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
                    if (currentFragment is Attendence_fragment) {
                        currentFragment.getlatlong()
                    }
                }
            }
    }

    /**
     * Has a side effect: when the permission is missing it starts the request and returns false.
     */
    fun checkPermissions(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.ACCESS_FINE_LOCATION"
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requestPermissions()
            false
        }
    }

    /**
     * Without the permission nothing starts here; the service starts later from
     * onRequestPermissionsResult after the grant. Pref key "b" is set to "1" before the start
     * intent.
     */
    fun startService() {
        if (checkPermissions()) {
            pref.setDefaults("b", "1", this)
            val startIntent = Intent(this, ForegroundService::class.java)
            startIntent.action = Constants.ACTION.STARTFOREGROUND_ACTION
            startService(startIntent)
        }
    }

    /**
     * Resets "b" to "0" and clears "d", the distance text written by calculateDistance, then sends
     * the stop action to the same service.
     */
    fun stopService() {
        pref.setDefaults("b", "0", this)
        pref.setDefaults("d", null, this)
        val startIntent = Intent(this, ForegroundService::class.java)
        startIntent.action = Constants.ACTION.STOPFOREGROUND_ACTION
        startService(startIntent)
    }

    /**
     * Material dialog theme on Lollipop and above; pressing OK returns to CallsList.
     */
    fun showDialog(a: String) {
        val dialog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog)
        else
            AlertDialog.Builder(this)

        dialog.setTitle("Success")
            .setMessage(a)

            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    setFragment(CallsList())
                }
            })

            .show()

    }

    /**
     * Every id and text is read from Pref through toString, so a missing preference is sent as the
     * text "null". The progress dialog stays up until a callback dismisses it.
     */
    fun postConveyance(latlng: String, kms: String, price: String, from: String, to: String) {
        Log.d("test", latlng)
        progress.show()
        val apiService = RestClient.client
        val call = apiService.conveyancePOST(
            pref.getDefaults(AppUtil.BROTHER_ID, this).toString(),
            pref.getDefaults(AppUtil.BROTHER_TOKEN, this).toString(),
            pref.getDefaults(AppUtil.TRANSACTION_NO, this).toString()
            ,
            from,
            to, pref.getDefaults(AppUtil.SPINNER_ID, this).toString(),
            kms, latlng, "1", pref.getDefaults(AppUtil.REMARKS, this).toString(),
            price,
            pref.getDefaults(AppUtil.CLUSTER_ID, this).toString()

        )
        call.request()
        // Retrofit runs the call in the background and delivers both callbacks on the main thread,
        // so the views can be touched directly.
        call.enqueue(object : Callback<ConveyanceParser> {
            override fun onResponse(call: Call<ConveyanceParser>, response: Response<ConveyanceParser>) {
                progress.dismiss()
                val code = response.code()
                val parser = response.body()
                // Only HTTP 200 is handled. When the call succeeds with a true status, notPushed
                // is reset, the server's total distance is shown and the stored locations are
                // deleted. A false status shows the server message until dismissed. Any other code
                // only dismisses the progress dialog.
                when (code) {
                    200 -> if (parser!!.isSuccess!!) {
                        if (parser.status!!) {
                            notPushed = false


                            showDialog("You have completed ${parser.data!!.totalDistance} kilometers.")

                            deleteAllLocs()
                        } else
                            showSnackbar(parser.message.toString(), 2)
                    }
                }

            }


            // A network failure only logs the message and leaves the stored locations in place.
            override fun onFailure(call: Call<ConveyanceParser>, t: Throwable) {
                progress.dismiss()
                Log.d("message", t.message)
            }

        })

    }

    /**
     * The delete is posted to the worker thread, because Room refuses queries on the main thread
     * by default.
     */
    fun deleteAllLocs() {
        val task = Runnable { db.daoAccess().deleteAllLocs() }

        mDbWorkerThread.postTask(task)

    }

    fun getData() {
        val task = Runnable {
            // Cleared on the worker too, so two calls in a row do not add the points twice.
            list.clear()
            list.addAll(db.daoAccess().getAll())
            runOnUiThread { calculateDistance(list) }
        }
        mDbWorkerThread.postTask(task)

    }

    /**
     * Example: points A, B and C with AB 1200 m and BC 800 m. After the first segment "1.20" is
     * stored under "d" and 1.2 km is shown; after the second the total is 2000 m, so "2.00" is
     * stored and showDistance(2.0, json) shows "2.0 Km" and "₹ 6.0". With one point no segment
     * exists and nothing is shown. A null coordinate throws.
     */
    fun calculateDistance(latlngList: ArrayList<LocModel>) {
        if (latlngList.size > 0) {
            var distance = 0.0
            for (i in latlngList.indices) {
                if (i + 1 < latlngList.size) {

                    val startPoint = Location("point A")
                    startPoint.latitude = latlngList[i].lattitude!!
                    startPoint.longitude = latlngList[i].longitude!!
                    val endPoint = Location("point B")
                    endPoint.latitude = latlngList[i + 1].lattitude!!
                    endPoint.longitude = latlngList[i + 1].longitude!!
                    val distanceInMeters = startPoint.distanceTo(endPoint).toDouble()
                    distance += distanceInMeters


                    val usd = String.format("%.2f", distance / 1000)

                    pref.setDefaults("d", usd, this)
                    Log.d("Distance_upar: ", (distance / 1000).toString())

                    showDistance(distance / 1000, covertarraytojson(latlngList))


                }
            }
        } else
            Log.d("Distance_niche: ", "nothing")
    }

    fun covertarraytojson(latlngList: ArrayList<LocModel>): String {
        val gson = Gson()
        // Gson serialises the list through an explicit List<LocModel> type, so the tree is always
        // an array and the check below does not throw for a list.
        val element = gson.toJsonTree(latlngList, object : TypeToken<List<LocModel>>() {

        }.type)

        if (!element.isJsonArray) { // fail appropriately
            throw Exception()
        }

        val jsonArray = element.asJsonArray
        return jsonArray.toString()

    }

    /**
     * Posts the brother's token and id, the action code from actionToStr, the transaction number
     * and the amount, with empty remarks. An unknown action word is sent as an empty callstate.
     */
    fun userAction(callstate: String, txno: String, cost: String, modal: CallModal) {
        progress.show()

        val apiService = RestClient.client
        val map = HashMap<String, String>()
        map.put("tockenNo", pref.getDefaults(AppUtil.BROTHER_TOKEN, this)!!)
        map.put("brotherId", pref.getDefaults(AppUtil.BROTHER_ID, this)!!)
        map.put("callstate", actionToStr(callstate))
        map.put("transactionNo", txno)
        map.put("remarks", "")
        map.put("Amount", cost)
        val call = apiService.userActions(map)
        call.request()
        call.enqueue(object : Callback<UserActionParser> {
            override fun onResponse(
                call: Call<UserActionParser>?,
                response: Response<UserActionParser>?
            ) {

                progress.dismiss()
                // An error answer has no body and changes nothing.
                val parser = response!!.body() ?: return
                val statusCode = parser.status
                if (statusCode) {
                    val data = parser.data!!
                    // The server's callstate picks the follow-up. "1" opens CallDetails for the
                    // modal with act "Accepted". "2" refreshes CallsList if it is on screen. "3"
                    // and "4" mark an open CallDetails as WIP or Done and update its buttons. Any
                    // other value changes nothing.
                    when (data.callstate) {
                        "1" -> {

                            val b = Bundle()
                            b.putString("tno", modal.transactionNo)
                            b.putString("status", modal.status)
                            b.putString("sa_s", modal.customerName)
                            b.putString("name", modal.customerName)
                            b.putString("work", modal.category)
                            b.putString("no", modal.contactNo)
                            b.putString("date", modal.scheduleDate)
                            b.putString("time", modal.bBTime)
                            b.putString("address", modal.address)
                            b.putString("lat", modal.latitude)
                            b.putString("lon", modal.longitude)
                            b.putString("act", "Accepted")
                            replaceFragment(CallDetails(), b, modal)
                        }
                        "2" -> {
                            (supportFragmentManager.findFragmentById(R.id.container) as? CallsList)?.getData()
                        }
                        "3" -> {
                            val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
                            if (currentFragment is CallDetails) {
                                currentFragment.act = "Started"
                                currentFragment.status_txt.text = "WIP"
                                currentFragment.toggleButtons()
                            }
                        }
                        "4" -> {
                            val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
                            if (currentFragment is CallDetails) {
                                currentFragment.status_txt.text = "Done"
                                currentFragment.status = "Done"
                                currentFragment.toggleButtons()
                            }
                        }
                    }

                }

            }

            // Any transport failure shows a short generic snackbar.
            override fun onFailure(call: Call<UserActionParser>?, t: Throwable?) {
                progress.dismiss()
                showSnackbar("Something went wrong.", 0)

            }

        })
    }

    /**
     * Maps "accept", "reject", "start" and "complete" to "1" through "4"; any other input returns
     * an empty string.
     */
    fun actionToStr(str: String): String {
        var s = ""
        when (str) {
            "accept" -> s = "1"
            "reject" -> s = "2"
            "start" -> s = "3"
            "complete" -> s = "4"
        }

        return s
    }

    /**
     * Compares the class name of every running service reported by ActivityManager with
     * ForegroundService; no match gives false.
     */
    fun isServiceRunning(): Boolean {
        val serviceClass = ForegroundService::class.java
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Loads every stored location off the main thread into its own list, separate from the
     * activity's list. onPostExecute then runs calculateDistance on the UI thread and toasts how
     * many points were loaded. It is an inner class so it can reach db and the activity's methods.
     */
    @SuppressLint("StaticFieldLeak")
    inner class Getdatafromdb : AsyncTask<String, String, String>() {
        var list: ArrayList<LocModel>

        init {
            list = ArrayList()
        }

        override fun doInBackground(vararg strings: String): String {
            list.addAll(db.daoAccess().getAll())
            return ""
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)

            calculateDistance(list)

            Toast.makeText(
                this@MainActivity,
                "" + list.size,
                Toast.LENGTH_SHORT
            ).show()
        }


    }
}
