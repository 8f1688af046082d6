/* Stand-in for the directions library, which no package registry serves: hears how a route request went. */
package com.directions.route;

import com.google.android.gms.maps.model.PolylineOptions;

public interface RoutingListener {
    void onRoutingFailure();

    void onRoutingStart();

    void onRoutingSuccess(PolylineOptions options, Route route);
}
