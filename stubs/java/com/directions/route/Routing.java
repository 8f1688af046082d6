/* Stand-in for the directions library, which no package registry serves: the directions web service cannot be reached, so
 * this one reports the straight line through the points it is given, or a failure for fewer than two. */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

public class Routing extends AbstractRouting {

    public Routing(TravelMode travelMode, String key) {
        super(travelMode);
    }

    /**
     * Reports synchronously here; the library reports after an asynchronous request.
     */
    @Override
    public void execute(LatLng... points) {
        for (RoutingListener listener : listeners) {
            listener.onRoutingStart();
            if (points.length < 2) {
                listener.onRoutingFailure();
            } else {
                listener.onRoutingSuccess(new PolylineOptions().add(points), new Route());
            }
        }
    }
}
