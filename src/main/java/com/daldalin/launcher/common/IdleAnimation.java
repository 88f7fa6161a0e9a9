package com.daldalin.launcher.common;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A slow endless bob of 2px up and down.
 */
public class IdleAnimation {

	public Animation animation;

	public IdleAnimation() {
		animation = new TranslateAnimation(0f, 0f, 0f, -2f);
		animation.setDuration(1000);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
	}
}
