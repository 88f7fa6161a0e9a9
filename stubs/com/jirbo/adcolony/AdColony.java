/* Stand-in for the AdColony video ad SDK: no ad is ever ready or shown. */
package com.jirbo.adcolony;

import android.app.Activity;

/** SDK set-up and lifecycle; does nothing. */
public class AdColony {

	public static void configure(Activity activity, String clientOptions, String appId, String zoneId) {
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
