// Stand-in for the Android licensing library (LVL): the obfuscator of the stored licence answer.
// Only constructed here; it keeps nothing.
package com.android.vending.licensing;

public class AESObfuscator {

	/**
	 * Ignores its arguments, from which the library derives its key.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
