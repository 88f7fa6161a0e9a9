/* Stand-in for the Flurry analytics SDK: nothing is recorded or sent. */
package com.flurry.android;

import android.content.Context;

/** Usage statistics; does nothing. */
public class FlurryAgent {

	public static void init(Context context, String apiKey) {
	}

	public static void onStartSession(Context context) {
	}

	public static void onEndSession(Context context) {
	}
}
