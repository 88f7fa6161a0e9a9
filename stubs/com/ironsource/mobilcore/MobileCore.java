/* Stand-in for the MobileCore ad SDK: no interstitial is ever ready or shown. */
package com.ironsource.mobilcore;

import android.app.Activity;

/** Interstitial ads; never ready. */
public class MobileCore {

	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { INTERSTITIAL }

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS adUnits) {
	}

	/** Shows nothing. */
	public static void showInterstitial(Activity activity, Object callback) {
	}

	public static boolean isInterstitialReady() {
		return false;
	}
}
