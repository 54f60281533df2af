/*
 * Stand-in for Google Play services' fused location API (its client needs the Play services app,
 * which no machine here has). Only the members the app calls; fixes come from the platform's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

/**
 * Unlike the real class, this one has no onLocationAvailability to override.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
