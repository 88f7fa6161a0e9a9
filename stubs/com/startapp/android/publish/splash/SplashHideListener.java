/* Stand-in for the StartApp ad SDK: no ad is ever loaded or shown. */
package com.startapp.android.publish.splash;

/** Told when the splash is gone. */
public interface SplashHideListener {

	void splashHidden();
}
