/* Stand-in for the StartApp ad SDK: no ad is ever loaded or shown. */
package com.startapp.android.publish;

/** Told how an ad load ended. */
public interface AdEventListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
