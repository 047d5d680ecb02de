// Stand-in for the Android licensing library (LVL): the checker. The app only constructs it and
// runs no check, so it has no check method and contacts nothing.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	/**
	 * The key is not decoded here, so a malformed key is not rejected as the library's constructor
	 * rejects it.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}
}
