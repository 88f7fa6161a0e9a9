package com.daldalin.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Installs launchable apps in Robolectric's package manager, as a phone has them, and touches its screen. */
public final class Phone {

	public static void install(String packageName, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);
	}

	public static void installSome() {
		install("com.example.calculator", "Calculator");
		install("com.example.calendar", "Calendar");
		install("com.example.camera", "Camera");
		install("com.example.clock", "Clock");
		install("com.example.maps", "Maps");
	}

	/** A finger put down on the window at (x, y), held for ms, then moved by (dx, dy) and lifted when up */
	public static void touch(View window, float x, float y, long ms, float dx, float dy, boolean up) {
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		if (up) window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Where the view's centre is on the screen */
	public static float[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}

	/** A finger on the view's centre, as laid out now, for ms */
	public static void press(View view, long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		float[] at = centre(view);
		touch(view.getRootView(), at[0], at[1], ms, 0, 0, true);
	}
}
