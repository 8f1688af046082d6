/* Stand-in for Google Play services, which no package registry serves: why a connection failed. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
