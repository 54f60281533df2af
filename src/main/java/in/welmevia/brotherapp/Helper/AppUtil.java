/*
 * The coordinates held here are set when conveyance tracking starts for a call and are read back
 * later, as CallsTest shows. The other helpers keep no state, and each needs the caller's Activity
 * or Context.
 */
package in.welmevia.brotherapp.Helper;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;

import in.welmevia.brotherapp.MainActivity;
import in.welmevia.brotherapp.R;

/**
 * Preference keys, fixed values and small helpers shared by the screens and the service.
 */
public class AppUtil {
    /**
     * Key names for Pref; a value stored under one of these strings is no longer found by the app
     * if the string is changed.
     */
    public static final String BROTHER_ID = "brother_id";
    public static final String BROTHER_NAME = "brother_name";
    public static final String BROTHER_NO = "brother_no";
    public static final String BROTHER_TOKEN = "brother_token";
    public static final String FIREBASE_TOKEN = "firebase_token";
    public static final String TRANSACTION_NO = "transaction_no";
    public static final String SPINNER_ID = "spinner_id";
    public static final String REMARKS = "remarks";
    public static final String CLUSTER_ID = "cluster_id";
    public static final String DATABASE_NAME = "brother_db";
    /**
     * ConveyanceTest counts live threads with this name to check that the tracking service keeps
     * exactly one worker.
     */
    public static final String WORKER_THREAD_NAME = "dbWorkerThread";
    /** The app's key, sent with every sign-in call. */
    public static final String TOKEN = "brotherapp";
    /** The work-log sheet the sheet app writes to. */
    public static final String SHEET_ID = "worklog";

    /** The user actions on a call; MainActivity.actionToStr turns each into its callstate. */
    public enum action_str { accept, reject, start, complete }

    /** The coordinates of the call whose conveyance is being tracked. */
    private static String LATTITUDE = "";
    /**
     * These are plain static fields: every screen shares them, nothing synchronizes them, and they
     * are gone when the process ends.
     */
    private static String LONGITUDE = "";

    public static String getLATTITUDE() {
        return LATTITUDE;
    }

    public static void setLATTITUDE(String lattitude) {
        LATTITUDE = lattitude;
    }

    public static String getLONGITUDE() {
        return LONGITUDE;
    }

    public static void setLONGITUDE(String longitude) {
        LONGITUDE = longitude;
    }

    /** Opens the map at the point, with a marker on it. */
    public static void gotoLoc(String latitude, String longitude, Activity activity) {
        // For latitude 19.1176 and longitude 72.9060 this gives
        // geo:19.1176,72.9060?z=17&q=19.1176,72.9060; the strings are inserted exactly as given.
        String uri = String.format("geo:%s,%s?z=17&q=%s,%s", latitude, longitude, latitude, longitude);
        // If no installed app handles geo URIs, startActivity throws ActivityNotFoundException to
        // the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline; a network that is still connecting also counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showErrorDialog(String message, Activity activity) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle("Error").setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The tracking service's notification; tapping it opens the app. */
    public static Notification updateNotification(String text, String channel, Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // built here instead of adding new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // An empty text falls back to the default line; because the notification is ongoing, the
        // user cannot swipe it away.
        return new NotificationCompat.Builder(context, channel)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text.isEmpty() ? "Tracking your conveyance" : text)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }
}
