// Stand-in for the Android licensing library (LVL): the policy that caches the server's answer.
// Only constructed here; it grants nothing.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	/**
	 * Reads nothing, whereas the library's policy loads its cached answer from preferences when it
	 * is constructed.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
