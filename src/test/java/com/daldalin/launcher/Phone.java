package com.daldalin.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Installs launchable apps in Robolectric's package manager, as a phone has them. */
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
}
