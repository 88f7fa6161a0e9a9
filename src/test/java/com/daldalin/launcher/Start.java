/*
 * Native graphics mode makes view drawing put pixels into the bitmaps, and the qualifiers give a
 * 360x640 dp screen at xhdpi, which is 720x1280 pixels. After Home settles, the test reads the
 * icons on the first page and in the dock. It then follows the lock screen's start path: the
 * service intent from the boot broadcast, that service's start, a screen-off broadcast and the
 * activity it starts.
 */
package com.daldalin.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daldalin.launcher.launch.Home;
import com.daldalin.launcher.launch.IconLayout;
import com.daldalin.launcher.lock.BootReceiver;
import com.daldalin.launcher.lock.IphoneLockscreenActivity;
import com.daldalin.launcher.lock.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a phone would: Home with a few apps installed, then the lock screen from the
 * screen-off broadcast. Prints the icons' labels and writes target/home.png and target/lockscreen.png.
 * Run with: mvn -B -o -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Phone.installSome();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Runs the work Home posted during setup, so icons are placed before they are read.
		ShadowLooper.idleMainLooper();
		StringBuilder page = new StringBuilder("First page:");
		for (IconLayout icon : MyApplication.getInstance().pageManager.getItem(0).icons) page.append(' ').append(icon.appInfo.title);
		StringBuilder dock = new StringBuilder("Dock:");
		for (IconLayout icon : home.dock.getApplications()) dock.append(' ').append(icon.appInfo.title);
		System.out.println(page);
		System.out.println(dock);
		save(home.getWindow().getDecorView(), "target/home.png");

		// The lock screen: boot starts MainService, which registers for screen-off
		new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The service intent that BootReceiver started is the one used to build MainService.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Runs the broadcast's receivers; the activity starts they make are recorded.
		ShadowLooper.idleMainLooper();
		Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Skips activities started earlier, such as any from Home, until the lock screen's intent
		// comes up.
		while (!lock.getComponent().getClassName().equals(IphoneLockscreenActivity.class.getName())) {
			lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Robolectric.buildActivity(IphoneLockscreenActivity.class, lock).setup();
		ShadowLooper.idleMainLooper();
		View root = IphoneLockscreenActivity.rootView;
		View screen = home.getWindow().getDecorView();
		// The lock screen's root is measured and laid out at the decor view's size so that it
		// draws at screen size.
		root.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, screen.getWidth(), screen.getHeight());
		save(root, "target/lockscreen.png");
		System.out.println("Wrote target/home.png and target/lockscreen.png");
	}

	private static void save(View view, String file) throws Exception {
		// The bitmap takes the view's laid-out size; ARGB_8888 keeps the alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
