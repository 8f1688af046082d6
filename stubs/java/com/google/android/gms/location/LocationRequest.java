/* Stand-in for Google Play services, which no package registry serves: how often fixes are wanted. */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /**
     * Ignored here; Play services uses it.
     */
    public LocationRequest setFastestInterval(long interval) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
