/*
 * Stand-in for the ad library and its edition gate. This build is the free edition with ads:
 * hasAd() answers true, and setup shows no ad. Only a test's own call to setHasAd may change that.
 */
package org.dalritro.ad;

import android.app.Activity;

public class AdUtil {
	private static boolean hasAd = true;

	/**
	 * True in the free edition, which offers scheduling and sending from a file only as the pro
	 * edition.
	 */
	public static boolean hasAd() {
		return hasAd;
	}

	/**
	 * For tests only.
	 */
	public static void setHasAd(boolean ad) {
		hasAd = ad;
	}

	/**
	 * Would fill the container with an ad; the stand-in shows none.
	 */
	public static void setup(Activity activity, int containerId) {
	}
}
