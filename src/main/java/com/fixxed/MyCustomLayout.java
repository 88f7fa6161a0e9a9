package com.fixxed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The lock screen's content layer: a dark tint drawn over its wallpaper, under its content, that
 * fades as the lock screen slides away.
 */
public class MyCustomLayout extends RelativeLayout {

	private static final int MAX_ALPHA = 160;

	private final Paint darkPaint = new Paint();
	private boolean darkPaintEnabled;
	private float ratio;

	public MyCustomLayout(Context context) {
		super(context);
		init();
	}

	public MyCustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyCustomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		darkPaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	/** Turns the dark tint on or off. */
	public void setEnableDarkPaint(boolean enable) {
		darkPaintEnabled = enable;
		invalidate();
	}

	/** How far the lock screen has slid, 0..1: the tint fades as it grows. */
	public void setRatio(float r) {
		ratio = Math.max(0f, Math.min(1f, r));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (darkPaintEnabled) {
			darkPaint.setAlpha((int) (MAX_ALPHA * (1 - ratio)));
			canvas.drawRect(0, 0, getWidth(), getHeight(), darkPaint);
		}
		super.dispatchDraw(canvas);
	}
}
