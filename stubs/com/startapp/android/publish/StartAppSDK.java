/* Stand-in for the StartApp ad SDK: no ad is ever loaded or shown. */
package com.startapp.android.publish;

import android.content.Context;

/** SDK set-up; does nothing. */
public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}
}
