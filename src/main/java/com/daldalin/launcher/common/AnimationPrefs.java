package com.daldalin.launcher.common;

import java.util.HashMap;
import java.util.Map;

import android.view.View;
import android.view.animation.Animation;

/**
 * The chosen edit-mode animation and the animations running on the icons.
 */
public class AnimationPrefs {

	// "value_shake", "value_zoom" or anything else for the idle animation
	public static String animationType = "value_shake";

	private static AnimationPrefs instance;

	// running animation -> the view it runs on
	private final Map<Animation, View> running = new HashMap<Animation, View>();

	public static AnimationPrefs getInstance() {
		if (instance == null) {
			instance = new AnimationPrefs();
		}
		return instance;
	}

	public ShakeAnimation createShake(View v) {
		ShakeAnimation animation = new ShakeAnimation();
		running.put(animation, v);
		return animation;
	}

	public ZoomAnimation createZoom(View v) {
		ZoomAnimation animation = new ZoomAnimation();
		running.put(animation, v);
		return animation;
	}

	public IdleAnimation createIdle(View v) {
		IdleAnimation idle = new IdleAnimation();
		running.put(idle.animation, v);
		return idle;
	}

	/**
	 * Stops every animation made here, so the icons stop moving.
	 */
	public void reset() {
		for (Map.Entry<Animation, View> entry : running.entrySet()) {
			entry.getKey().cancel();
			entry.getValue().clearAnimation();
		}
		running.clear();
	}
}
