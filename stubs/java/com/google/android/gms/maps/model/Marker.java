/* Stand-in for Google Play services, which no package registry serves: a marker kept by the map stand-in. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private BitmapDescriptor icon;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * Does nothing; no info window exists here.
     */
    public void hideInfoWindow() {
    }
}
