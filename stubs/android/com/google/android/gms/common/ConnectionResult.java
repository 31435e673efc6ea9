/*
 * Stand-in for Google Play services' ConnectionResult: the type that
 * GoogleApiClient.OnConnectionFailedListener receives. The GoogleApiClient stand-in connects to
 * nothing remote and so never fails, which is why no ConnectionResult is ever made and it has no
 * members.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
