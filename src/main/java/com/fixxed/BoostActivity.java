package com.fixxed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalin.launcher.launch.Home;
import com.daldalin.launcher.launch.IconLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Frees memory: kills the background processes of the other running apps and shows how much
 * memory that freed. With the extra {@code fromwidget} it only toasts the result and finishes.
 */
public class BoostActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean fromWidget = getIntent().getBooleanExtra("fromwidget", false);

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		long before = availableMemory(am);
		Set<String> killed = new HashSet<String>();
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pkgList == null) continue;
				for (String pkg : process.pkgList) {
					if (pkg.equals(getPackageName()) || killed.contains(pkg)) continue;
					am.killBackgroundProcesses(pkg);
					killed.add(pkg);
				}
			}
		}
		long freedMb = Math.max(0, availableMemory(am) - before) / (1024 * 1024);
		String result = "Memory boosted: " + freedMb + " MB freed, " + killed.size() + " apps closed";

		// The boost icon goes red again after the CACHE prefs' delay.
		if (Home.instance != null && IconLayout.boostIcon != null) {
			Home.showBoosterIcon();
		}

		if (fromWidget) {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		text.setText(result);
		setContentView(text);
	}

	private static long availableMemory(ActivityManager am) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}
}
