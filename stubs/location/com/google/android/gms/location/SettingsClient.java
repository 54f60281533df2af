/*
 * Stand-in for Google Play services' fused location API (its client needs the Play services app,
 * which no machine here has). Only the members the app calls; fixes come from the platform's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

/**
 * This call returns nothing, while the real one gives a Task that can fail.
 */
public class SettingsClient {
    /** The platform has no settings dialog to offer here; the request is accepted as it is. */
    public void checkLocationSettings(LocationSettingsRequest request) {
    }
}
