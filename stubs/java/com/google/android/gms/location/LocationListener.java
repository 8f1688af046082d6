/* Stand-in for Google Play services, which no package registry serves: receives location fixes. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
