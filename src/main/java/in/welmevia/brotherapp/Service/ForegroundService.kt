/*
 * Tracks the device while running as a foreground service and keeps a running path length. A start
 * action requests fused location updates on the main looper. Each fix is toasted and stored
 * through Room on a worker thread. Then every stored point is reloaded into latlngList and summed
 * along the path. The total in kilometres is saved to Pref under "d" and broadcast, with the
 * points as JSON, to this app's package. The worker thread is created at the end of
 * onStartCommand, after updates are requested. Fixes reach the main looper only after that call
 * returns, so the thread exists before the first one.
 */
package `in`.welmevia.brotherapp.Service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.support.annotation.RequiresApi
import android.util.Log
import android.widget.Toast

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import `in`.welmevia.brotherapp.Dao.DbWorkerThread
import `in`.welmevia.brotherapp.Dao.LocModel
import `in`.welmevia.brotherapp.Dao.RoomDb
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.Constants
import `in`.welmevia.brotherapp.Helper.Pref

import java.util.ArrayList

class ForegroundService : Service() {
    private var locationCallback: LocationCallback? = null
    private var mLocationRequest: LocationRequest? = null
        /**
         * Asks for a fix every 10 s, but accepts them as often as every 2 s when they are
         * available sooner.
         */
        private val UPDATE_INTERVAL = (10 * 1000).toLong()  /* 10 secs */
        private val FASTEST_INTERVAL: Long = 2000 /* 2 sec */

    /**
     * In metres: a fix less than this far from the last delivered one is not reported.
     */
    private val SMALLEST_DISPLACEMENT = 100f

    private val PERMISSION_REQUEST_CODE = 100

    private var mDb: RoomDb? = null
    private lateinit var mDbWorkerThread: DbWorkerThread

    var pref = Pref()

    // Replaced whole by the worker thread, and read on the main thread too.
    @Volatile
    var latlngList = ArrayList<LocModel>()
    /**
     * Channel id handed to the foreground notification; stays empty below Android O, where
     * channels do not exist.
     */
    var channel: String = ""

    override fun onCreate() {
        super.onCreate()
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // Only the newest location of each result is handled; earlier ones in the same
                // batch are dropped.
                onLocationChanged(locationResult!!.lastLocation)
            }
        }
    }

    /* Executes when location changed */

    fun onLocationChanged(location: Location?) {
        Toast.makeText(
                this,
                "Updated Location: " + location!!.latitude.toString() + "," + location.longitude.toString(),
                Toast.LENGTH_SHORT
        ).show()

        // Only the coordinates are kept; the time and accuracy of the fix are not stored.
        val locModel = LocModel()
        locModel.lattitude = location.latitude
        locModel.longitude = location.longitude

        insertLocDataInDb(locModel)
    }

    @SuppressLint("MissingPermission")
    protected fun startLocationUpdates() {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest!!.interval = UPDATE_INTERVAL
        mLocationRequest!!.fastestInterval = FASTEST_INTERVAL
        mLocationRequest!!.smallestDisplacement = SMALLEST_DISPLACEMENT

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest!!)
        val locationSettingsRequest = builder.build()

        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(locationSettingsRequest)

        // Looper.myLooper() is the main looper here, because this runs from onStartCommand. So the
        // callback, including its Toast, runs on the main thread.
        LocationServices.getFusedLocationProviderClient(this)
                .requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper())

    }

    protected fun stopLocationUpdates() {
        // Sums whatever latlngList holds at this moment, giving one more broadcast of the latest
        // total.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
        calculateDistance()
    }


    /*
      This function is used to insert the value inside the database
     */
    private fun insertLocDataInDb(locModel: LocModel) {
        val task = Runnable {
            mDb?.daoAccess()?.insertOnlySingleLoc(locModel)
        }
        mDbWorkerThread.postTask(task)

        // Posted after the insert, reloading every stored point into latlngList and summing them
        // (calculateDistance) once the new point is among them.
        updateList()
    }

    private fun updateList() {
        val task = Runnable {
            // Replaces the list with every stored row rather than appending the new point. The sum
            // therefore covers all saved points, not just this run's fixes.
            latlngList = (mDb?.daoAccess()?.getAll() as ArrayList<LocModel>?)!!
            calculateDistance()
        }
        mDbWorkerThread.postTask(task)
    }

    private fun calculateDistance() {
        // One read, so the worker thread replacing the list cannot change it during the sum.
        val latlngList = latlngList

        // Walks consecutive pairs and publishes after every pair, so n points give n - 1 pref
        // writes and broadcasts. The last of these holds the full total. For points 150 m then 250
        // m apart it publishes 0.15, then 0.40. A single point has no pair, so nothing is
        // published.
        if (latlngList.size>0){
            var totalDistance = 0.0
            for (i in 0 until latlngList.size) {
                if ((i + 1) < latlngList.size) {
                    val startPoint = Location("point A")
                    startPoint.latitude = latlngList[i].lattitude!!
                    startPoint.longitude = latlngList[i].longitude!!
                    val endPoint = Location("point B")
                    endPoint.latitude = latlngList[i + 1].lattitude!!
                    endPoint.longitude = latlngList[i + 1].longitude!!
                    // distanceTo returns metres, hence the division by 1000 below.
                    totalDistance += startPoint.distanceTo(endPoint)
                    val distanceKm = totalDistance / 1000
                    // Saved as text rounded to two decimals, while the broadcast carries the
                    // unrounded value.
                    pref.setDefaults("d", String.format("%.2f", distanceKm), this@ForegroundService)

                    publishResults(distanceKm, covertarraytojson(latlngList))

                }
            }        }else{
            Toast.makeText(this,"No data",Toast.LENGTH_SHORT).show()
        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Recomputed on every start command; creating a channel with an existing id again is
        // allowed.
        channel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        } else {
            ""
        }




        // Only this action requests location updates and shows the foreground notification.
        if (intent?.action == Constants.ACTION.STARTFOREGROUND_ACTION) {
            //Start Location Updates
            startLocationUpdates()
            Log.i(LOG_TAG, "Received Start Foreground Intent ")
            startForeground(
                    Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,
                    AppUtil.updateNotification("", channel, this)

            )
        } else if (intent?.action == Constants.ACTION.PREV_ACTION) {
            //Stop Location Updates
            stopLocationUpdates()
            // Stopping takes a second start command. Its STOPFOREGROUND branch below removes the
            // notification and stops the service.
            val stopIntent = Intent(this, ForegroundService::class.java)
            stopIntent.action = Constants.ACTION.STOPFOREGROUND_ACTION
            startService(stopIntent)
        } else if (intent?.action == Constants.ACTION.PLAY_ACTION) {
            // Play and next only log.
            Log.i(LOG_TAG, "Clicked Play")
        } else if (intent?.action == Constants.ACTION.NEXT_ACTION) {
            Log.i(LOG_TAG, "Clicked Next")
        } else if (intent?.action == Constants.ACTION.STOPFOREGROUND_ACTION) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent")
            stopForeground(true)
            stopSelf()
        }

        // Runs for every start command, including stop commands; the worker thread is made by the
        // first one only, and onDestroy quits it. A restart after the system killed the service
        // brings no intent.
        mDb = RoomDb.getAppDatabase(applicationContext)
        if (!::mDbWorkerThread.isInitialized) {
            mDbWorkerThread = DbWorkerThread(AppUtil.WORKER_THREAD_NAME)
            mDbWorkerThread.start()
        }

        // START_STICKY makes the system recreate the service after killing it. None of the actions
        // match then, so location updates are not requested again.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        // Used only in case of bound services.
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callback and publishes a final sum before the database and worker thread
        // are torn down.
        stopLocationUpdates()
        Log.i(LOG_TAG, "In onDestroy")
        RoomDb.destroyInstance()
        mDbWorkerThread.quit()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        val channelId = "my_service"
        val channelName = "My Background Service"
        val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)
        return channelId

    }


    private fun covertarraytojson(latlngList: ArrayList<LocModel>): String {
        val gson = Gson()
        // Serialises through a JSON tree typed as List<LocModel>. A list serialises to a JSON
        // array, so the throw is not reached for this input.
        val element = gson.toJsonTree(latlngList, object : TypeToken<List<LocModel>>() {}.type)
        if (!element.isJsonArray) throw Exception()
        val jsonArray = element.asJsonArray
        return jsonArray.toString()
    }

    companion object {
        private var LOG_TAG = "ForegroundService"
    }

    private fun publishResults(distanceKm: Double, array: String) {
        val intent = Intent(Constants.ACTION.NOTIFICATION)
        // setPackage limits delivery to receivers in this app. Extras are "d" as a Double in
        // kilometres and "array" as the JSON text.
        intent.setPackage(packageName)
        intent.putExtra("d", distanceKm)
        intent.putExtra("array", array)
        sendBroadcast(intent)
    }



}
