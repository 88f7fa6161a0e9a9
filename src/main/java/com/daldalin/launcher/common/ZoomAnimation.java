package com.daldalin.launcher.common;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * An endless pulse between 92% and full size about the view's centre.
 */
public class ZoomAnimation extends ScaleAnimation {

	public ZoomAnimation() {
		super(0.92f, 1f, 0.92f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		setDuration(300);
		setRepeatMode(Animation.REVERSE);
		setRepeatCount(Animation.INFINITE);
	}
}
