/* Stand-in for the StartApp ad SDK: no ad is ever loaded or shown. */
package com.startapp.android.publish.splash;

/** Splash settings; chainable setters that keep nothing. */
public class SplashConfig {

	public enum Theme { OCEAN }

	public enum Orientation { PORTRAIT }

	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setLogo(int resId) {
		return this;
	}

	public SplashConfig setOrientation(Orientation orientation) {
		return this;
	}
}
