/*
 * Builds a one-line status bar inside the status_bar_ct view and keeps it current: a weighted
 * spacer, the clock and the battery percentage. init registers one receiver for battery changes
 * and minute ticks and builds the views once. show fills the bar and reveals it, and release
 * unregisters the receiver. show uses container directly, so init must run first. The bar is
 * looked up under the lock screen's static root view unless inActivity is set or that root is
 * null; otherwise it comes from the activity's own content.
 */
package com.daldalin.launcher.common;

import java.util.Date;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldalin.launcher.R;
import com.daldalin.launcher.lock.IphoneLockscreenActivity;

/**
 * The small status bar (time in the middle, battery level on the right) shown in status_bar_ct,
 * by default the lock screen's.
 */
public class LockHelper {

	private final Activity activity;
	private final boolean transparent;
	// the bar is in the activity's own content view, not on the lock screen
	private final boolean inActivity;

	private ViewGroup container;
	private TextView timeText;
	private TextView batteryText;
	/**
	 * This stays -1 until a battery broadcast with a valid level arrives, and update shows an
	 * empty string meanwhile.
	 */
	private int batteryLevel = -1;
	/**
	 * This guards against registering twice or unregistering a receiver that isn't registered, so
	 * init and release may each be called repeatedly.
	 */
	private boolean registered;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				readBattery(intent);
			}
			// This also runs on ACTION_TIME_TICK, so the clock advances once a minute even when
			// the battery has not changed.
			update();
		}
	};

	public LockHelper(Activity activity, boolean transparent) {
		this(activity, transparent, false);
	}

	LockHelper(Activity activity, boolean transparent, boolean inActivity) {
		this.activity = activity;
		this.transparent = transparent;
		this.inActivity = inActivity;
	}

	/**
	 * Registers the battery and clock receivers and builds the bar's views.
	 */
	public void init() {
		if (!registered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(Intent.ACTION_TIME_TICK);
			// the battery broadcast is sticky: the current state comes back at once
			Intent battery = activity.registerReceiver(receiver, filter);
			if (battery != null) {
				readBattery(battery);
			}
			registered = true;
		}
		if (container == null) {
			buildViews();
		}
	}

	/**
	 * Fills the bar and makes it visible.
	 */
	public void show() {
		update();
		container.setVisibility(View.VISIBLE);
	}

	public void release() {
		if (registered) {
			activity.unregisterReceiver(receiver);
			registered = false;
		}
	}

	void update() {
		// A broadcast can arrive before buildViews has run, and then there is nothing to draw yet.
		if (timeText == null) {
			return;
		}
		String format = DateFormat.is24HourFormat(activity) ? "HH:mm" : "h:mm a";
		timeText.setText(DateFormat.format(format, new Date()));
		batteryText.setText(batteryLevel < 0 ? "" : batteryLevel + "%");
	}

	private void readBattery(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (level >= 0 && scale > 0) {
			// The reading is converted to percent; for example, level 45 on scale 50 gives 90. A
			// missing level or a zero scale keeps the previous value.
			batteryLevel = level * 100 / scale;
		}
	}

	private void buildViews() {
		// When inActivity is set, the static lock screen root is ignored and the lookup goes to
		// the activity's own views.
		View root = inActivity ? null : IphoneLockscreenActivity.rootView;
		container = (ViewGroup) (root != null ? root.findViewById(R.id.status_bar_ct) : activity.findViewById(R.id.status_bar_ct));
		if (transparent) {
			container.setBackgroundColor(Color.TRANSPARENT);
		}

		// equal weights on both sides keep the time centred
		View spacer = new View(activity);
		container.addView(spacer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

		timeText = createText();
		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		timeParams.gravity = Gravity.CENTER_VERTICAL;
		container.addView(timeText, timeParams);

		batteryText = createText();
		// The battery text is right-aligned inside its weighted half, and 6dp of right padding,
		// converted to pixels for this screen, keeps the percentage off the edge.
		batteryText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources().getDisplayMetrics());
		batteryText.setPadding(0, 0, padding, 0);
		LinearLayout.LayoutParams batteryParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		batteryParams.gravity = Gravity.CENTER_VERTICAL;
		container.addView(batteryText, batteryParams);
	}

	private TextView createText() {
		TextView text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setSingleLine();
		return text;
	}
}
