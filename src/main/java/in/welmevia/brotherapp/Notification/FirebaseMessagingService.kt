/*
 * Receives push messages and turns each one into a system notification that opens MainActivity
 * when tapped. It also stores every new messaging token in Pref under AppUtil.FIREBASE_TOKEN. The
 * title and body come from the message's data map, and optional data1 to data3 entries are copied
 * onto the launch intent. On Android O and later the channel is created before the notification is
 * posted.
 */
package `in`.welmevia.brotherapp.Notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage

import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.Pref
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.R

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        if (remoteMessage == null) {
            throw NullPointerException()
        } else {
            // Title and body are read from the data payload, not from a notification payload, so a
            // missing key gives null text.
            if (remoteMessage.getData() != null) {
                fireNotification(
                    remoteMessage.getData().get("title"),
                    remoteMessage.getData().get("body"),
                    remoteMessage
                )
            }
        }
    }

    override fun onNewToken(s: String?) {
        super.onNewToken(s)
        // Saved on each refresh, overwriting the earlier value under the same key.
        Pref().setDefaults(AppUtil.FIREBASE_TOKEN, s, applicationContext)
    }

    fun fireNotification(title: String?, body: String?, remoteMessage: RemoteMessage) {
        val intent = Intent(this@FirebaseMessagingService, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Extras are considered only when both the data1 and data2 keys exist; data3 is optional.
        if (remoteMessage.getData().containsKey("data1") && remoteMessage.getData().containsKey("data2")) {
            val clientID = remoteMessage.getData().get("data1")
            val mProfID = remoteMessage.getData().get("data2")
            var metaData = ""
            if (remoteMessage.getData().get("data3") != null) {
                metaData = remoteMessage.getData().get("data3") as String
            }
            // Only forward the extras when both ids are present and not blank
            if (clientID != null && !clientID.trim { it <= ' ' }.equals("", ignoreCase = true) && mProfID != null && !mProfID.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                intent.putExtra("data1", clientID)
                // data2 is lowercased before being passed on, so for example ABC arrives as abc.
                intent.putExtra("data2", mProfID.toLowerCase())
                // A missing or empty data3 is still put as an empty string, so the activity finds
                // that key whenever data1 and data2 were forwarded.
                if (metaData.length > 0) {
                    intent.putExtra("data3", metaData)
                } else {
                    intent.putExtra("data3", "")
                }
            }
        }
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so only the
        // latest message's extras reach the activity.
        val pendingIntent = PendingIntent.getActivity(
            this@FirebaseMessagingService, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val channelId = "feelgoodcontacts"
        val notificationBuilder = NotificationCompat.Builder(this@FirebaseMessagingService)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setChannelId(channelId)
            .build()
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O, and creating one with an id that already exists does
        // not reset its settings, so running this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_NAME: CharSequence = this@FirebaseMessagingService.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(
                channelId,
                CHANNEL_NAME,
                importance
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Fixed id 1 means each new notification replaces the previous one instead of stacking.
        notificationManager.notify(1, notificationBuilder)
    }

}
