/*
 * Stand-in for the licensing library's callback interface: the licence check calls one of these
 * with its answer.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	enum ApplicationErrorCode {
		/**
		 * The library's enum has more codes than this one.
		 */
		CHECK_IN_PROGRESS
	}
}
