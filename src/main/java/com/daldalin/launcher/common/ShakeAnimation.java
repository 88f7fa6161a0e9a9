/*
 * Rotates the view between -2 and +2 degrees about its centre, reversing every 120 ms until it is
 * cancelled.
 */
package com.daldalin.launcher.common;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * A small endless wobble about the view's centre.
 */
public class ShakeAnimation extends RotateAnimation {

	public ShakeAnimation() {
		super(-2f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		setDuration(120);
		setRepeatMode(Animation.REVERSE);
		setRepeatCount(Animation.INFINITE);
	}
}
