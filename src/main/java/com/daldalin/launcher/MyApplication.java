package com.daldalin.launcher;

import android.app.Application;
import android.app.KeyguardManager;

import com.daldalin.launcher.common.PageManager;
import com.daldalin.launcher.data.LayoutData;
import com.daldalin.launcher.data.Storage;
import com.daldalin.launcher.launch.Home;

/**
 * Holds the launcher's shared state: the running Home, its pages and the layout.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public Home home;
	public PageManager pageManager;

	public boolean editMode;
	public boolean lockscreenActive;
	public boolean lockscreenPending;
	public int lockMode;
	public boolean dragEnabled = true;
	public boolean launcherBusy;

	private Storage storage;
	private LayoutData layoutData;
	private KeyguardManager.KeyguardLock keyguardLock;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** Loads the stored layout (or the default one) and brings it in step with the installed apps */
	public void init() {
		storage = new Storage(this);
		layoutData = storage.load();
		storage.reload(false);
	}

	public LayoutData getLayoutData() {
		return layoutData;
	}

	public Storage getStorage() {
		return storage;
	}

	public KeyguardManager.KeyguardLock getKeyguardLock() {
		if (keyguardLock == null) {
			keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
		}
		return keyguardLock;
	}
}
