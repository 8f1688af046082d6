/* Stand-in for the directions library, which no package registry serves: a route request. */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRouting {

    public enum TravelMode {
        DRIVING
    }

    protected final TravelMode travelMode;
    protected final List<RoutingListener> listeners = new ArrayList<RoutingListener>();

    protected AbstractRouting(TravelMode travelMode) {
        this.travelMode = travelMode;
    }

    public void registerListener(RoutingListener listener) {
        listeners.add(listener);
    }

    public abstract void execute(LatLng... points);
}
