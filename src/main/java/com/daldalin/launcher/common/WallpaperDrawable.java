/*
 * Wraps another drawable and, whenever its own bounds change, gives the wrapped one bounds that
 * cover them with the same aspect ratio, centred. draw clips to its own bounds so the overflow is
 * cut away. Alpha, colour filter and opacity pass straight through to the wrapped drawable.
 */
package com.daldalin.launcher.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a wallpaper scaled to cover the bounds, cropped at the centre.
 */
public class WallpaperDrawable extends Drawable {

	private final Drawable wallpaper;

	public WallpaperDrawable(Drawable wallpaper) {
		this.wallpaper = wallpaper;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		int width = wallpaper.getIntrinsicWidth();
		int height = wallpaper.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			wallpaper.setBounds(bounds);
			return;
		}
		// For example, a 1000x500 wallpaper in 400x400 bounds: the scale is max(0.4, 0.8) = 0.8,
		// giving 800x400 with left at -200.
		float scale = Math.max((float) bounds.width() / width, (float) bounds.height() / height);
		int scaledWidth = Math.round(width * scale);
		int scaledHeight = Math.round(height * scale);
		int left = bounds.left + (bounds.width() - scaledWidth) / 2;
		int top = bounds.top + (bounds.height() - scaledHeight) / 2;
		wallpaper.setBounds(left, top, left + scaledWidth, top + scaledHeight);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(getBounds());
		wallpaper.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		wallpaper.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		wallpaper.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return wallpaper.getOpacity();
	}
}
