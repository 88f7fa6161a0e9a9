package com.daldalin.launcher.common;

import com.daldalin.launcher.launch.Home;

/**
 * The home screen's status bar: the lock screen's bar, built in the home screen's own layout.
 */
public class StatusBarController {

	private final LockHelper helper;

	public StatusBarController(Home home) {
		helper = new LockHelper(home, false, true);
	}

	// registers the receivers (each time the home screen resumes)
	public void start() {
		helper.init();
	}

	public void stop() {
		helper.release();
	}

	public void update() {
		helper.update();
	}

	public void show() {
		helper.show();
	}
}
