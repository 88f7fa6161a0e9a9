/*
 * Produces each icon's image. bind picks a source drawable: a fixed resource for the boost item
 * and for any package whose name contains "calendar", otherwise the activity's icon, with the
 * launcher icon as the fallback. setIconBitmap then renders that drawable at the configured icon
 * size and keeps only the pixels under a mask scaled to the same size. The last calendar icon
 * bound is remembered statically and shows today's day of the month. The size comes from Home's
 * LauncherConfig, so Home must have filled it in before any icon is bound.
 */
package com.daldalin.launcher.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.R;
import com.daldalin.launcher.data.AppInfo;

import java.util.Calendar;

/**
 * An icon's image: the app's icon (or the launcher's own for its items) cut to the icon mask. The
 * calendar app's icon shows the day of the month.
 */
public class AppIconView extends ImageView {

	public static AppIconView calendarView;

	public Drawable drawable;
	public int iconWidth;
	public int iconHeight;
	public int cellWidth;
	public int cellHeight;
	public boolean needsRefresh;

	public AppIconView(Context context) {
		super(context);
	}

	/** The package the launch intent starts */
	public static String resolvePackageName(Intent intent, boolean hasLaunchIntent) {
		if (hasLaunchIntent) {
			ResolveInfo info = MyApplication.getInstance().getPackageManager().resolveActivity(intent, 0);
			if (info != null) return info.activityInfo.packageName;
		}
		// When no activity resolves, the package comes from the explicit component, or else from
		// the intent's package, which Intent returns as null when none is set.
		return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
	}

	public void bind(AppInfo info) {
		iconWidth = iconHeight = Home.getLauncherConfig().getIconSize();
		if (info.action.equals("boost_widget")) {
			drawable = getResources().getDrawable(R.drawable.booster_red);
		}
		else if (info.packageName.contains("calendar")) {
			calendarView = this;
			drawable = getResources().getDrawable(R.drawable.ic_calendar);
		}
		else {
			try {
				drawable = getContext().getPackageManager().getActivityIcon(new ComponentName(info.packageName, info.className));
			}
			catch (PackageManager.NameNotFoundException e) {
				drawable = getResources().getDrawable(R.drawable.ic_launcher);
			}
		}
		Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);
		// The mask is scaled to the icon size so the DST_IN pass in setIconBitmap lines up with
		// the icon pixel for pixel.
		setIconBitmap(getContext(), iconWidth, iconHeight, Bitmap.createScaledBitmap(mask, iconWidth, iconHeight, true));
		setImageDrawable(drawable);
	}

	/** Draws the icon at the size given, cut to the mask, and keeps it in drawable */
	public void setIconBitmap(Context context, int width, int height, Bitmap mask) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		// The day is drawn before masking, so it is clipped to the icon shape too. The text is
		// half the height, with its baseline at 70%; a 60px icon gets 30px text at y = 42.
		if (this == calendarView) {
			Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
			text.setTextAlign(Paint.Align.CENTER);
			text.setTextSize(height / 2f);
			canvas.drawText(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), width / 2f, height * 0.7f, text);
		}
		Paint cut = new Paint();
		// DST_IN keeps what is already drawn only where the mask has alpha, scaled by that alpha,
		// so the transparent parts of the mask cut the icon's shape.
		cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, cut);
		drawable = new BitmapDrawable(context.getResources(), bitmap);
	}
}
