/*
 * Stand-in for Google Play services' fused location API (its client needs the Play services app,
 * which no machine here has). Only the members the app calls; fixes come from the platform's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Fields start at 0, unlike the real defaults of balanced priority and a one-hour interval,
     * and the setters return void rather than the request.
     */
    private int priority;
    private long interval;
    private long fastestInterval;
    private float smallestDisplacement;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public void setSmallestDisplacement(float smallestDisplacement) {
        this.smallestDisplacement = smallestDisplacement;
    }
}
