/*
 * Stand-in for Google Play services' fused location API (its client needs the Play services app,
 * which no machine here has). Only the members the app calls; fixes come from the platform's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    private final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    /**
     * This builder lacks the real one's setAlwaysShow and setNeedBle options.
     */
    public static class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests);
        }
    }
}
