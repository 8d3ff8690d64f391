// Stand-in for ConnectionResult of Google Play services (basement), which no registry serves.
// The status a connection reports; this stand-in always connects, so only SUCCESS is used.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
