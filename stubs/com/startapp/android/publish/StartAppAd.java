/* Stand-in for the StartApp ad SDK: no ad is ever loaded or shown. */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

/** An interstitial that is never ready. */
public class StartAppAd {

	public StartAppAd(Context context) {
	}

	/** Shows nothing. @return false: there is no ad to show */
	public boolean showAd() {
		return false;
	}

	public void loadAd() {
	}

	/** Reports a failed load to the listener, on the main thread. */
	public void loadAd(final AdEventListener listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFailedToReceiveAd(null);
			}
		});
	}

	public boolean isReady() {
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** Shows no splash: tells the listener at once that it is hidden. */
	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
			AdPreferences prefs, SplashHideListener listener) {
		if (listener != null) listener.splashHidden();
	}
}
