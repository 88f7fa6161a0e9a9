/* Stand-in for the AdColony video ad SDK: no ad is ever ready or shown. */
package com.jirbo.adcolony;

/** A video ad. */
public class AdColonyVideoAd {

	public AdColonyVideoAd() {
	}

	/** @return false: no video ad is ready */
	public boolean isReady() {
		return false;
	}

	/** Shows nothing. */
	public void show() {
	}
}
