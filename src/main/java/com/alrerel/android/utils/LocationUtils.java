/*
 * Great-circle distance by the haversine formula on a sphere of radius EARTH_RADIUS metres; for
 * example, two points one degree of latitude apart on one meridian give about 111319 m.
 */
package com.alrerel.android.utils;

public class LocationUtils {

    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * @return the distance in metres between two latitude/longitude points
     */
    public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat1 - radLat2) / 2);
        double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
    }
}
