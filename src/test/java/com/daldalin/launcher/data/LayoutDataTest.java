/*
 * Checks that a stored home-screen layout survives serialization, and that application start-up
 * reconciles a saved layout with the apps actually installed. Small builders assemble AppInfo,
 * PageData and LayoutData trees. Each layout built here has one page with the given apps and a
 * dock page holding a single "Clock" entry. One test compares the serialize output before and
 * after parse. The other saves a layout through Storage, runs init, and then reads back both the
 * in-memory layout and the copy stored in "home_prefs".
 */
package com.daldalin.launcher.data;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LayoutDataTest {

	private static AppInfo app(String title) {
		AppInfo app = new AppInfo();
		app.title = title;
		app.action = "android.intent.action.MAIN";
		// Names are derived from the title, so app("Maps") gets package com.example.maps and class
		// com.example.maps.Main.
		app.packageName = "com.example." + title.toLowerCase();
		app.className = app.packageName + ".Main";
		return app;
	}

	private static PageData page(AppInfo... apps) {
		PageData page = new PageData();
		for (AppInfo app : apps) page.apps.add(app);
		return page;
	}

	private static LayoutData layout(AppInfo... apps) {
		LayoutData layout = new LayoutData();
		layout.pages.add(page(apps));
		// Every layout gets the same one-page dock, which is why the reload test expects "Clock"
		// as the dock's only title.
		layout.dock.add(page(app("Clock")));
		return layout;
	}

	private static AppInfo folder(PageData... pages) {
		AppInfo folder = app("Tools");
		folder.type = AppInfo.TYPE_FOLDER;
		for (PageData page : pages) folder.folderPages.add(page);
		return folder;
	}

	@Test
	public void roundTripKeepsFolders() throws Exception {
		LayoutData layout = layout(app("Maps"), folder(page(app("Calculator")), page(app("Camera"))));
		LayoutData back = LayoutData.parse(layout.serialize());
		// Comparing serialized strings rather than objects checks that parse restores every field
		// serialize writes, nested folder pages included.
		assertEquals(layout.serialize(), back.serialize());
		assertEquals("Camera", back.pages.get(0).apps.get(1).folderPages.get(1).apps.get(0).title);
	}

	@Test
	public void reloadAddsInstalledAndDropsRemovedApps() throws Exception {
		Phone.installSome();
		Phone.install("com.example.notes", "Notes");
		// "Gone" and "Lost" are never installed, while Notes is installed but absent from the
		// stored layout.
		String stored = layout(app("Gone"), folder(page(app("Calculator"), app("Lost"))), app("Maps")).serialize();
		MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
		new Storage(application).save("layout", stored);
		application.init();
		LayoutData layout = application.getLayoutData();
		// Surviving entries keep their stored order (the Tools folder, then Maps), Gone is
		// dropped, and installed apps missing from the layout are appended after them, ending with
		// Notes.
		assertEquals("Tools,Maps,Calendar,Camera,Notes", titles(layout.pages.get(0)));
		// Lost is removed from inside the folder too, leaving Calculator alone on its single
		// folder page.
		assertEquals("Calculator", titles(layout.pages.get(0).apps.get(0).folderPages.get(0)));
		assertEquals("Clock", titles(layout.dock.get(0)));
		// The reconciled layout must also have been written back under the same "layout" key, byte
		// for byte as serialize produces it.
		assertEquals(layout.serialize(), application.getSharedPreferences("home_prefs", 0).getString("layout", null));
	}

	private static String titles(PageData page) {
		return page.apps.stream().map(app -> app.title).collect(Collectors.joining(","));
	}
}
