// Stand-in for Google Play services, which a device provides: only the member this app reads.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
