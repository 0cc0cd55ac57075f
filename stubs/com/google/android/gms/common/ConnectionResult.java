// Stand-in for Google Play services' connection result (com.google.android.gms.common.ConnectionResult):
// the status codes answered by GoogleApiAvailability and passed to connection-failure callbacks.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
