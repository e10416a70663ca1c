// Stand-in for Google Play services (not served here): this project's own minimal
// ConnectionResult, not the real library.
package com.google.android.gms.common;

public final class ConnectionResult {
	/** The result code for "Play services is available". */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
