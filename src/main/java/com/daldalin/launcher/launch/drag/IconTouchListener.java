package com.daldalin.launcher.launch.drag;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.launch.IconContainer;
import com.daldalin.launcher.launch.IconLayout;

public final class IconTouchListener implements View.OnTouchListener {
	private CountDownTimer pressTimer;
	boolean longPressed;

	public IconTouchListener() {
		// A press counts as long once 200 ms pass after ACTION_DOWN; the 10 ms ticks do nothing.
		pressTimer = new CountDownTimer(200, 10) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				longPressed = true;
			}
		};
	}

	public boolean handleTouch(View v, MotionEvent me) {
		boolean ret = true;
		IconLayout icon = (IconLayout) v;
		IconContainer ic = icon.getIconFragment();
		//while a folder is open, touching an icon outside it closes the folder
		if (!ic.isOpenFolderPage() && MyApplication.getInstance().home.isLocked) {
			MyApplication.getInstance().home.iconLayout.getIconFragment().closeOpenFolder();
		}
		//while a folder is open, touching a folder closes it
		else if (icon.isFolder() && MyApplication.getInstance().home.isLocked) {
			ic.closeOpenFolder();
		} else if (me.getAction() == MotionEvent.ACTION_DOWN) {
			// Reset on every down so a flag left from an earlier gesture can't start a drag.
			longPressed = false;
			pressTimer.start();
			// Returning false lets the view's own touch handling, including long-click detection,
			// still see the gesture.
			ret = false;
		} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
			// start dragging only once the press timer has finished
			if (longPressed) {
				ic.startDrag(icon);
				ret = false;
			}
		} else {
			if (me.getAction() == MotionEvent.ACTION_UP) {
				pressTimer.cancel();
			}
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return handleTouch(v, event);
	}

}
