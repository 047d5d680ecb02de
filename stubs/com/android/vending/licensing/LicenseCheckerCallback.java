// Stand-in for the Android licensing library (LVL): the callback the checker reports to.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	/** Errors of the licensing call itself. */
	public enum ApplicationErrorCode {
		/**
		 * Holds only two of the library's codes; others such as MISSING_PERMISSION are absent.
		 */
		INVALID_PACKAGE_NAME,
		NOT_MARKET_MANAGED
	}
}
