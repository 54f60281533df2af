/*
 * Stand-in for Google Play services' fused location API (its client needs the Play services app,
 * which no machine here has). Only the members the app calls; fixes come from the platform's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {
    /**
     * Unlike the real class, this one offers no getLocations to read the whole batch.
     */
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** The newest fix of the batch. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
